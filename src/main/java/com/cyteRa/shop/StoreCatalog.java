/*
 * Keeps one shared registry of purchasable item keys, filled while a catalog is constructed, and
 * hands those keys out as the SKU list. The constructor lets the subclass choose whether the base
 * items go in before its own initIds registers the rest.
 */
package com.cyteRa.shop;

import com.cyteRa.MainActivity;
import com.cyteRa.enums.Keyed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class StoreCatalog {
    /**
     * Static, so all catalogs share and add to this one map; each key maps to itself.
     */
    public static final Map<String, String> data = new HashMap<String, String>();
    private MainActivity mActivity;
    private String pkgName;

    public abstract String getPS();

    public abstract boolean needInitBaseIds();

    public abstract void initIds();

    public StoreCatalog(MainActivity activity) {
        this.mActivity = activity;
        pkgName = mActivity.getPackageName();

        if (needInitBaseIds()) {
            initBaseIds();
        }
        initIds();
    }

    private void initBaseIds() {
        addItem(BasePurchase.UNLOCK_ALL);
    }

    public void addItem(Keyed itemName) {
        data.put(itemName.getKey(), itemName.getKey());
    }

    public static List<String> getSKUList() {
        return new ArrayList<String>(data.keySet());
    }
}
