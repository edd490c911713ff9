/*
 * Runs one-time purchases through Amazon's in-app purchasing library. start registers a
 * PurchaseObserver tied to this handler and requests item data for every SKU in StoreCatalog.data;
 * purchase then looks up an item's SKU and starts the request. Ownership is a boolean under the
 * item's key in a preferences file named by userId, so isOwned and the purchase guard both depend
 * on setUserId having run first.
 */
package com.cyteRa.shop.amazon;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.cyteRa.AppResources;
import com.cyteRa.MainActivity;
import com.cyteRa.enums.Keyed;
import com.cyteRa.shop.StoreCatalog;

import java.util.HashMap;
import java.util.Map;

public class AmazonShopHandler {
    private PurchaseObserver observer;
    private String userId;
    private MainActivity activity;

    /**
     * Maps each purchase request id to the item key that purchase stored for it (recordRequest's
     * second argument is a key, not a SKU).
     */
    public Map<String, String> skuByRequestId;

    public AmazonShopHandler(MainActivity activity) {
        this.activity = activity;

        skuByRequestId = new HashMap<String, String>();
    }

    public void resume() {
    }

    public void pause() {
    }

    public void start() {
        observer = new PurchaseObserver(this.activity, this);
        PurchasingManager.registerObserver(observer);
        PurchasingManager.initiateItemDataRequest(StoreCatalog.data.keySet());
    }

    public void stop() {
    }

    public void destroy() {
    }

    public void purchase(Keyed item) {
        if (!prefs().getBoolean(item.getKey(), false)) {
            // StoreCatalog.data maps SKU to item key, so the SKU is found by matching values; with
            // no match nothing is requested.
            for (Map.Entry<String, String> entry : StoreCatalog.data.entrySet()) {
                if (entry.getValue().equals(item.getKey())) {
                    String item_sku = entry.getKey();
                    String requestId = PurchasingManager.initiatePurchaseRequest(item_sku);
                    recordRequest(requestId, item.getKey());
                    break;
                }
            }
        } else {
            Toast.makeText(activity, activity.getString(AppResources.StringIds.already_purchased), Toast.LENGTH_SHORT).show();
        }
    }

    public boolean isOwned(Keyed item) {
        return prefs().getBoolean(item.getKey(), false);
    }

    private void recordRequest(String purchaseRequestId, String itemSku) {
        skuByRequestId.put(purchaseRequestId, itemSku);
    }

    private SharedPreferences prefs() {
        return activity.getSharedPreferences(userId, Context.MODE_PRIVATE);
    }

    String getUserId() {
        return userId;
    }

    void setUserId(String userId) {
        this.userId = userId;
    }


}
