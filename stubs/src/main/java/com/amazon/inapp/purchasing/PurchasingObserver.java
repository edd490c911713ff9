// Stand-in for the Amazon In-App Purchasing API (v1, com.amazon.inapp.purchasing): only the members the project calls.
// The app extends it; PurchasingManager delivers each response to the registered observer on the main looper.
package com.amazon.inapp.purchasing;

import android.content.Context;

public abstract class PurchasingObserver {
    public PurchasingObserver(Context context) {
    }

    public abstract void onSdkAvailable(boolean isSandboxMode);

    public abstract void onGetUserIdResponse(GetUserIdResponse response);

    public abstract void onItemDataResponse(ItemDataResponse response);

    public abstract void onPurchaseResponse(PurchaseResponse response);

    public abstract void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response);
}
