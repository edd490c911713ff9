/*
 * Calls follow a fixed order: construct, startSetup, and only after its listener reports success
 * may the purchase and inventory methods run, since each first calls checkSetupDone. A purchase is
 * one round trip through an activity: launchPurchaseFlow stores the request code and listener, the
 * caller's activity forwards its onActivityResult to handleActivityResult, and that method parses,
 * verifies and reports the purchase. Inventory queries page through getPurchases and check every
 * entry with the same verifyPurchase. dispose unbinds the service and clears the shared state;
 * afterwards setup checks fail and late connection or inventory callbacks are dropped.
 */
package com.cyteRa.shop.android.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Google Play in-app billing (service API v3, one-time "inapp" items only): binds to the Play billing
 * service, queries the owned purchases and the SKU details, launches the purchase flow and takes its
 * activity result. Every purchase must carry a valid SHA1withRSA signature by the app's store key
 * (base64 X.509 public key given to the constructor); one that does not is neither owned nor bought.
 * When no billing service resolves, setup reports BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE and the
 * helper stays not set up (checkSetupDone throws).
 */
public class IabHelper {
    /**
     * Zero and positive codes come from the billing service; the negative IABHELPER_* codes are
     * set by this class for failures it detects itself, so the two never overlap.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

    /**
     * Version sent with every service call; setup fails unless the service supports it for inapp
     * items.
     */
    static final int API_VERSION = 3;
    static final String ITEM_TYPE_INAPP = "inapp";
    /**
     * The bind intent is pinned to the store package, so only that app's billing service can be
     * bound.
     */
    static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    static final String STORE_PACKAGE = "com.android.vending";

    boolean mDebugLog = false;
    String mDebugTag = "IabHelper";
    /**
     * True only after isBillingSupported returned OK; dispose resets it.
     */
    boolean mSetupDone = false;
    /**
     * Once set, onServiceConnected returns early and queryInventoryAsync drops its result.
     */
    boolean mDisposed = false;
    Context mContext;
    IInAppBillingService mService;
    ServiceConnection mServiceConn;
    String mSignatureBase64;
    /**
     * Request code of the purchase flow in progress; it starts at 0 and handleActivityResult
     * answers only to a matching code.
     */
    int mRequestCode;
    /**
     * Listener of that flow, set together with mRequestCode and called by handleActivityResult.
     */
    OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public IabHelper(Context ctx, String base64PublicKey) {
        // Keeps the application context rather than the one passed in, so the binding is not tied
        // to a single activity's lifetime.
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /** Binds to the billing service; the listener hears the outcome (at once when no service resolves). */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // Setup may succeed only once; after a failed setup mSetupDone is still false, so it can
        // be retried.
        if (mSetupDone) throw new IllegalStateException("IAB helper is already set up.");
        logDebug("Starting in-app billing setup.");
        mServiceConn = new ServiceConnection() {
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }

            public void onServiceConnected(ComponentName name, IBinder service) {
                // A connection that arrives after dispose is ignored and the listener never hears
                // from it.
                if (mDisposed) return;
                mService = IInAppBillingService.Stub.asInterface(service);
                // Starts as unavailable, so a null binder reports BILLING_UNAVAILABLE without
                // calling the service.
                int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
                try {
                    if (mService != null)
                        response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                } catch (Exception e) {
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                // On failure the service stays bound but mSetupDone stays false, so the operations
                // guarded by checkSetupDone throw.
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    listener.onIabSetupFinished(new IabResult(response, "Error checking for billing v3 support."));
                    return;
                }
                mSetupDone = true;
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        };
        Intent serviceIntent = new Intent(BIND_ACTION);
        serviceIntent.setPackage(STORE_PACKAGE);
        // The bind is tried only if some service resolves; when either step fails the connection
        // is dropped, so dispose has nothing to unbind, and the listener is called before
        // startSetup returns.
        if (mContext.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()
                || !mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            mServiceConn = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    public void dispose() {
        logDebug("Disposing.");
        // Cleared before anything else, so checkSetupDone fails from this point on.
        mSetupDone = false;
        // Unbinds only if a bind succeeded; since both fields are cleared below, a second dispose
        // skips this.
        if (mServiceConn != null && mContext != null) mContext.unbindService(mServiceConn);
        mDisposed = true;
        mContext = null;
        mServiceConn = null;
        mService = null;
        mPurchaseListener = null;
    }

    /** Throws IllegalStateException unless setup finished successfully (and the helper is not disposed). */
    public void checkSetupDone(String operation) {
        if (!mSetupDone) {
            logError("Illegal state for operation (" + operation + "): IAB helper is not set up.");
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    /** Starts the store's buy screen; the outcome arrives through handleActivityResult with requestCode. */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        // Runs before the try, so a helper that is not set up throws to the caller instead of
        // reaching the listener.
        checkSetupDone("launchPurchaseFlow");
        IabResult result;
        try {
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            // A bundle without RESPONSE_CODE counts as OK, per getResponseCode.
            int response = getResponseCode(buyIntentBundle.get("RESPONSE_CODE"));
            if (response != BILLING_RESPONSE_RESULT_OK) {
                result = new IabResult(response, "Unable to buy item");
            } else {
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                // Stored only once the flow really starts, so a failed launch leaves the previous
                // request code and listener in place.
                mRequestCode = requestCode;
                mPurchaseListener = listener;
                // The result comes back to act's onActivityResult, which must pass it to
                // handleActivityResult.
                act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
        } catch (android.content.IntentSender.SendIntentException e) {
            result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
        } catch (Exception e) {
            result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
        }
        logError("In-app billing error: " + result);
        // Launch failures are reported synchronously with a null purchase.
        if (listener != null) listener.onIabPurchaseFinished(result, null);
    }

    /**
     * Takes the buy screen's result. Returns false when requestCode is not the purchase flow's;
     * otherwise reports the purchase to the listener: success only when its signature verifies.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning false lets the caller handle results meant for other requests.
        if (requestCode != mRequestCode) return false;
        checkSetupDone("handleActivityResult");
        IabResult result;
        Purchase purchase = null;
        if (data == null) {
            result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result");
        } else {
            // A result with no extras or no RESPONSE_CODE counts as OK.
            int responseCode = getResponseCode(data.getExtras() == null ? null : data.getExtras().get("RESPONSE_CODE"));
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            // Success needs both RESULT_OK and a service code of 0. RESULT_OK with any other
            // service code c reports c itself; RESULT_CANCELED reports IABHELPER_USER_CANCELLED
            // whatever the service said.
            if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
                try {
                    // Null purchase data becomes an empty string, which JSONObject cannot parse,
                    // so it ends in the bad-response branch.
                    purchase = new Purchase(purchaseData == null ? "" : purchaseData);
                    // The Purchase is handed to the listener even when verification fails, so the
                    // listener must check isSuccess before granting the item.
                    result = verifyPurchase(mSignatureBase64, purchaseData, dataSignature)
                            ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Success")
                            : new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for sku " + purchase.getSku());
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
                }
            } else if (resultCode == Activity.RESULT_OK) {
                result = new IabResult(responseCode, "Problem purchashing item.");
            } else if (resultCode == Activity.RESULT_CANCELED) {
                result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
            } else {
                result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
            }
        }
        logDebug("Purchase result: " + result);
        if (mPurchaseListener != null) mPurchaseListener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    /** Owned purchases (only those whose signature verifies) and, if asked, the details of moreSkus. */
    public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
        checkSetupDone("queryInventory");
        Inventory inv = new Inventory();
        String packageName = mContext.getPackageName();
        try {
            String continueToken = null;
            // Owned items arrive in pages: the first call passes a null token, each later one the
            // previous page's INAPP_CONTINUATION_TOKEN, until that token is null or empty.
            do {
                Bundle owned = mService.getPurchases(API_VERSION, packageName, ITEM_TYPE_INAPP, continueToken);
                int response = getResponseCode(owned.get("RESPONSE_CODE"));
                if (response != BILLING_RESPONSE_RESULT_OK)
                    throw new IabException(response, "Error refreshing inventory (querying owned items).");
                ArrayList<String> purchaseDataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                // Data and signatures are paired by index, so the signature list must be at least
                // as long.
                if (purchaseDataList == null || signatureList == null || signatureList.size() < purchaseDataList.size())
                    throw new IabException(IABHELPER_BAD_RESPONSE, "Bundle returned from getPurchases() doesn't contain required fields.");
                for (int i = 0; i < purchaseDataList.size(); i++) {
                    // Unverified purchases are logged and skipped, so hasPurchase returns false
                    // for them.
                    if (verifyPurchase(mSignatureBase64, purchaseDataList.get(i), signatureList.get(i))) {
                        inv.addPurchase(new Purchase(purchaseDataList.get(i)));
                    } else {
                        logError("Purchase signature verification FAILED, not adding item: " + purchaseDataList.get(i));
                    }
                }
                continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
            } while (continueToken != null && continueToken.length() > 0);

            // Details are fetched only for the SKUs passed in; a null or empty list skips the
            // call.
            if (querySkuDetails && moreSkus != null && !moreSkus.isEmpty()) {
                Bundle querySkus = new Bundle();
                querySkus.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(moreSkus));
                Bundle skuDetails = mService.getSkuDetails(API_VERSION, packageName, ITEM_TYPE_INAPP, querySkus);
                ArrayList<String> details = skuDetails.getStringArrayList("DETAILS_LIST");
                // With no details list, a service error code is thrown as is; if the code says OK
                // the bundle is malformed and IABHELPER_BAD_RESPONSE is thrown.
                if (details == null) {
                    int response = getResponseCode(skuDetails.get("RESPONSE_CODE"));
                    throw new IabException(response != BILLING_RESPONSE_RESULT_OK ? response : IABHELPER_BAD_RESPONSE,
                            "Error refreshing inventory (querying prices of items).");
                }
                for (String json : details) inv.addSkuDetails(new SkuDetails(json));
            }
        } catch (JSONException e) {
            throw new IabException(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.", e);
        } catch (android.os.RemoteException e) {
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.", e);
        }
        return inv;
    }

    /** queryInventory on a background thread; the listener hears the result on the calling thread's looper. */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        // Created on the calling thread, which must have a Looper; the listener is later run on
        // that thread.
        final Handler handler = new Handler();
        checkSetupDone("queryInventory");
        new Thread(new Runnable() {
            public void run() {
                // Starts as success; an IabException replaces it with its result and leaves inv
                // null.
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                Inventory inv = null;
                try {
                    inv = queryInventory(querySkuDetails, moreSkus);
                } catch (IabException ex) {
                    result = ex.getResult();
                }
                final IabResult result_f = result;
                final Inventory inv_f = inv;
                // After dispose, or with no listener, the result is dropped.
                if (!mDisposed && listener != null) {
                    handler.post(new Runnable() {
                        public void run() {
                            listener.onQueryInventoryFinished(result_f, inv_f);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * True only when signature is a valid SHA1withRSA signature of signedData under base64PublicKey
     * (a base64 X.509 RSA public key). An empty or unreadable key, data or signature never verifies.
     */
    static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        if (base64PublicKey == null || base64PublicKey.length() == 0 || signedData == null || signedData.length() == 0
                || signature == null || signature.length() == 0) {
            Log.e("IabHelper", "Purchase verification failed: missing data.");
            return false;
        }
        try {
            // The key is decoded on every call; a malformed key, or a signature that is not
            // base64, throws and is caught below, giving false.
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // Verifies the exact UTF-8 bytes of the JSON, so signedData must be the string as
            // received from the service.
            sig.update(signedData.getBytes(StandardCharsets.UTF_8));
            if (sig.verify(Base64.decode(signature, Base64.DEFAULT))) return true;
            Log.e("IabHelper", "Signature verification failed.");
        } catch (Exception e) {
            Log.e("IabHelper", "Signature verification failed: " + e);
        }
        return false;
    }

    /**
     * Bundles hold the code as Integer or Long; absent counts as OK and any other type as
     * IABHELPER_BAD_RESPONSE. For example Long 5 gives 5, while the String "5" gives -1002.
     */
    int getResponseCode(Object o) {
        if (o == null) return BILLING_RESPONSE_RESULT_OK;
        if (o instanceof Integer) return (Integer) o;
        if (o instanceof Long) return (int) ((Long) o).longValue();
        logError("Unexpected type for response code: " + o.getClass().getName());
        return IABHELPER_BAD_RESPONSE;
    }

    /**
     * Debug lines print only after enableDebugLogging(true); logError always prints.
     */
    void logDebug(String msg) {
        if (mDebugLog) Log.d(mDebugTag, msg);
    }

    void logError(String msg) {
        Log.e(mDebugTag, "In-app billing error: " + msg);
    }
}
