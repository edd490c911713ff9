package com.cyteRa.shop.android.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One in-app purchase as the billing service reports it (its purchase JSON); IabHelper checks the
 * signature of that JSON before it counts as owned or bought.
 */
public class Purchase {
    String mSku;
    long mPurchaseTime;
    String mOriginalJson;

    public Purchase(String jsonPurchaseInfo) throws JSONException {
        mOriginalJson = jsonPurchaseInfo;
        JSONObject o = new JSONObject(mOriginalJson);
        mSku = o.optString("productId");
        mPurchaseTime = o.optLong("purchaseTime");
    }

    public String getSku() { return mSku; }
    public long getPurchaseTime() { return mPurchaseTime; }

    @Override
    public String toString() { return "PurchaseInfo:" + mOriginalJson; }
}
