package com.cyteRa.shop.android.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Store details of one SKU (its localized price), from the billing service's SKU details list.
 */
public class SkuDetails {
    String mSku;
    String mPrice;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        JSONObject o = new JSONObject(jsonSkuDetails);
        mSku = o.optString("productId");
        mPrice = o.optString("price");
    }

    public String getSku() { return mSku; }
    public String getPrice() { return mPrice; }
}
