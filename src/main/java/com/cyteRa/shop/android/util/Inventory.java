package com.cyteRa.shop.android.util;

import java.util.HashMap;
import java.util.Map;

/**
 * What IabHelper.queryInventory found: the owned purchases whose signature verified, and the
 * details (price) of the queried SKUs.
 */
public class Inventory {
    Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
    Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    /** Details of the SKU, or null when they were not queried or the store does not know it. */
    public SkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }

    /** True when a verified purchase of the SKU is owned. */
    public boolean hasPurchase(String sku) {
        return mPurchaseMap.containsKey(sku);
    }

    void addSkuDetails(SkuDetails d) {
        mSkuMap.put(d.getSku(), d);
    }

    void addPurchase(Purchase p) {
        mPurchaseMap.put(p.getSku(), p);
    }
}
