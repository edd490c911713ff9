// Stand-in for the Amazon In-App Purchasing API (v1, com.amazon.inapp.purchasing): only the members the project calls.
// No Amazon Appstore is on this host, so it answers "unpaid": each request gets its response on the registered
// observer, posted to the main looper as the SDK delivers them: the user id request is answered (a local user),
// item data lists every SKU as unavailable, a purchase FAILS, and purchase updates carry no receipts.
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class PurchasingManager {
    static final String LOCAL_USER_ID = "local-user";
    private static PurchasingObserver observer;
    private static int requestCount;

    private PurchasingManager() {
    }

    public static void registerObserver(PurchasingObserver purchasingObserver) {
        observer = purchasingObserver;
        deliver(new Delivery() { void to(PurchasingObserver o) { o.onSdkAvailable(false); } });
    }

    public static String initiateGetUserIdRequest() {
        final String id = nextRequestId();
        deliver(new Delivery() { void to(PurchasingObserver o) {
            o.onGetUserIdResponse(new GetUserIdResponse(id, GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL, LOCAL_USER_ID));
        } });
        return id;
    }

    public static String initiateItemDataRequest(Set<String> skus) {
        final String id = nextRequestId();
        final Set<String> unavailable = new HashSet<String>(skus);
        deliver(new Delivery() { void to(PurchasingObserver o) {
            o.onItemDataResponse(new ItemDataResponse(id, ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL_WITH_UNAVAILABLE_SKUS,
                    unavailable, Collections.<String, Item>emptyMap()));
        } });
        return id;
    }

    public static String initiatePurchaseRequest(String sku) {
        final String id = nextRequestId();
        deliver(new Delivery() { void to(PurchasingObserver o) {
            o.onPurchaseResponse(new PurchaseResponse(id, LOCAL_USER_ID, PurchaseResponse.PurchaseRequestStatus.FAILED, null));
        } });
        return id;
    }

    public static String initiatePurchaseUpdatesRequest(final Offset offset) {
        final String id = nextRequestId();
        deliver(new Delivery() { void to(PurchasingObserver o) {
            o.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(id, LOCAL_USER_ID,
                    PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL,
                    Collections.<Receipt>emptySet(), Collections.<String>emptySet(), offset, false));
        } });
        return id;
    }

    private static synchronized String nextRequestId() {
        return "request-" + (++requestCount);
    }

    private abstract static class Delivery implements Runnable {
        abstract void to(PurchasingObserver o);

        public void run() {
            if (observer != null) to(observer);
        }
    }

    private static void deliver(Delivery delivery) {
        new Handler(Looper.getMainLooper()).post(delivery);
    }
}
