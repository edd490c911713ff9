/*
 * Connects the activity to in-app billing through IabHelper. The constructor starts asynchronous
 * setup, whose listener queries the inventory, caches SKU prices and hides the progress dialog.
 * purchase maps a Keyed item to its SKU through StoreCatalog.data, shows progress and launches the
 * purchase flow. The result comes back through handleActivityResult into purchaseListener, which
 * refreshes the inventory, logs the purchase, thanks the user and runs the stored callback.
 * isOwned answers from the last cached inventory, and dispose releases the helper and the dialog.
 */
package com.cyteRa.shop.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.cyteRa.AppResources;
import com.cyteRa.MainActivity;
import com.cyteRa.enums.Keyed;
import com.cyteRa.shop.StoreCatalog;
import com.cyteRa.shop.android.util.IabException;
import com.cyteRa.shop.android.util.IabHelper;
import com.cyteRa.shop.android.util.IabResult;
import com.cyteRa.shop.android.util.Inventory;
import com.cyteRa.shop.android.util.Purchase;
import com.cyteRa.shop.android.util.SkuDetails;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class BillingManager {
    private String logTag = "CakePopShop";
    private final boolean initialized;
    /**
     * Posts dialog and toast work to the thread it belongs to, since the billing listeners may run
     * elsewhere.
     */
    private Handler    handler;
    private MainActivity activity;
    // SKU -> localized price, filled from the queried inventory
    private final HashMap<String,String> skuMap = new HashMap<String,String>();
    // The helper object
    private IabHelper iabHelper;
    /**
     * Holds a single callback: each purchase call replaces it, even one that stops at the setup
     * check.
     */
    private Runnable purchaseCallback = null;
    /**
     * Stays null until an inventory query succeeds. purchaseListener sets it back to null before
     * it queries again, so a failed query there leaves isOwned returning false for every item.
     */
    private Inventory inventory = null;
    private ProgressDialog progressDialog;






    public BillingManager(Handler handler, MainActivity activity) {
        super();
        initialized = false;
        this.handler = handler;
        this.activity = activity;

        final String ps = activity.getSKU().getPS();

        // Create the helper, passing it our context and the public key to verify signatures with
        Log.d(logTag, "Creating IAB helper.");
        iabHelper = new IabHelper(this.activity, ps);

        // debug logging stays off
        iabHelper.enableDebugLogging(false);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        Log.d(logTag, "Starting setup.");
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if(!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    Log.d(logTag, "Problem setting up In-app Billing: " + result);

                }

                // querying inventory even if setup reported a problem
                Log.d(logTag, "Setup successful. Querying inventory.");
                try {
                    // Passing true asks for SKU details as well as purchases, which loadInventory
                    // needs for prices. Exceptions are printed and swallowed, so inventory simply
                    // stays null.
                    iabHelper.queryInventoryAsync(true, StoreCatalog.getSKUList(), inventoryListener);
                }
                catch(Exception exc) {
                    exc.printStackTrace();
                }

            }
        });

        progressDialog = new ProgressDialog(this.activity);
    }

    /**
     * Returns true only when the helper takes the result. It returns false once dispose has
     * cleared the helper, or when the helper throws.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data){
        Log.d(logTag, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if(iabHelper == null) return false;
        boolean res = false;
        try {
            res = iabHelper.handleActivityResult(requestCode, resultCode, data);
        }catch (Exception exc){;}
        return res;
    }

    /**
     * Walks the SKU keys of StoreCatalog.data and stores sku to price for those the inventory has
     * details for. SKUs without details are skipped, and entries from earlier calls are never
     * removed.
     */
    private void loadInventory(Inventory inv){
        for(Map.Entry<String,String> entry : StoreCatalog.data.entrySet()){
            SkuDetails details = inv.getSkuDetails(entry.getKey());
            if(details != null) {
                skuMap.put(details.getSku(), details.getPrice());
            }
        }
    }

    /**
     * Must run on the UI thread, which is why callers post it through the handler. hide keeps the
     * dialog for later calls, and only dispose dismisses it.
     */
    void showProgress(boolean showFlag){
        if(showFlag){
            progressDialog.setMessage("Working... Please don't leave this screen!");
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setCancelable(true);
            progressDialog.show();

        }
        else
            progressDialog.hide();
    }

    /**
     * On success, caches the inventory and prices, then hides the progress dialog through the
     * handler.
     */
    IabHelper.QueryInventoryFinishedListener inventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
            Log.d(logTag, "Query inventory finished.");

            // Is it a failure?
            if (result.isFailure()) {
                return;
            }

            Log.d(logTag, "Query inventory was successful.");

            inventory = inv;
            loadInventory(inventory);
            handler.post(new Runnable() {
                public void run() {
                    showProgress(false);
                }
            });

            Log.d(logTag, "Initial inventory query finished; enabling main UI.");
        }
    };


    /**
     * On failure, shows the message and hides progress. On success, checks setup, refreshes the
     * inventory, then logs and confirms catalog purchases.
     */
    IabHelper.OnIabPurchaseFinishedListener purchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase)
        {
            Log.d(logTag, "Purchase finished: " + result + ", purchase: " + purchase);

            if (result.isFailure()) {
                showError("Error purchasing: " + result.getMessage());
                handler.post(new Runnable() {
                    public void run() {
                        showProgress(false);
                    }
                });
                return;
            }

            Log.d(logTag, "Purchase successful.");
            try
            {
                // Throws IllegalStateException when the helper is not set up, which sends the user
                // a "not ready" toast and ends the listener early.
                iabHelper.checkSetupDone("OnIabPurchaseFinishedListener");
            }
            catch (IllegalStateException ise)  // billing setup not ready
            {
                handler.post(new Runnable() {
                    public void run() {
                        Toast.makeText(activity, activity.getString(AppResources.StringIds.billingNotReady),
                                Toast.LENGTH_SHORT).show();
                    }
                });
                return;
            }

            inventory = null;
            try{
                // A synchronous re-query, so isOwned sees the new purchase. If it throws,
                // inventory stays null.
                inventory = iabHelper.queryInventory(true, StoreCatalog.getSKUList());
            }catch (IabException ex){
               ex.printStackTrace();
            }
            try {
                // Only SKUs listed in the catalog are logged, thanked and passed to the callback.
                // Any other SKU just reaches the progress hide below.
                if(StoreCatalog.data.containsKey(purchase.getSku())) {
                    Map<String, String> params = new HashMap<String, String>(1);
                    // The single event parameter maps the SKU to its purchase time in
                    // milliseconds, as a string.
                    params.put(purchase.getSku(), String.valueOf(purchase.getPurchaseTime()));
                    FlurryAgent.logEvent("Purchase", params);
                    try{
                        activity.appLogPurchase(purchase.getSku());
                    }catch (Exception exc){;}

                    showAlert(activity.getString(AppResources.StringIds.purchaseThankYou));
                    if (purchaseCallback != null)
                        purchaseCallback.run();
                }
            }
            catch (Exception ex)
            {
                Log.e(BillingManager.class.toString(), ex.toString());
            }
            handler.post(new Runnable() {
                public void run() {
                    showProgress(false);
                }
            });
        }
    };



    /**
     * Safe to call from any thread, because the alert is built inside the posted runnable.
     */
    void showError(String text)
    {
        final String message = text;
        handler.post(new Runnable() {
            public void run() {
                Log.e(logTag, "**** BrightGames Error: " + message);
                String s = message;
                showAlert(s);
            }
        });
    }

    /**
     * Builds a one-button dialog. It is skipped while the activity is finishing, and any exception
     * from showing it is swallowed.
     */
    void showAlert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(activity);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d(logTag, "Showing alert dialog: " + message);
        try {
            if (!activity.isFinishing())
                bld.create().show();
        } catch(Exception exc){}
    }



    /**
     * Clearing iabHelper makes later handleActivityResult calls return false without touching the
     * helper.
     */
    public void dispose() {
        try{
            if (iabHelper != null) {
                iabHelper.dispose();
            }
            iabHelper = null;
            if(progressDialog != null)
                progressDialog.dismiss();
        } catch(Exception exc){}

    }

    /**
     * StoreCatalog.data maps SKU to item key, so the first entry whose value equals key.getKey()
     * gives the SKU to check. For example, an entry ("sku_a", "x") and a key of "x" lead to
     * inventory.hasPurchase("sku_a").
     */
    public boolean isOwned(Keyed key){
        if(inventory == null)   return false;
        for(Map.Entry<String,String> e : StoreCatalog.data.entrySet()) {
            if(e.getValue().equals(key.getKey())) {
                return inventory.hasPurchase(e.getKey());
            }
        }
        return false;
    }

    /**
     * If no catalog entry matches the key, nothing is posted or launched.
     */
    public void purchase(Keyed key, Runnable purchaseCallback){
        this.purchaseCallback = purchaseCallback;
        try
        {
            iabHelper.checkSetupDone("launchPurchaseFlow");
        }
        catch (IllegalStateException ise)  // billing setup not ready
        {
            ise.printStackTrace();
            handler.post(new Runnable() {
                public void run() {
                    Toast.makeText(activity, activity.getString(AppResources.StringIds.billingNotReady),
                            Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }
        for(Map.Entry<String,String> e : StoreCatalog.data.entrySet()) {
            if(e.getValue().equals(key.getKey())) {
                handler.post(new Runnable() {
                    public void run() {
                        showProgress(true);
                    }
                });
                Log.d(logTag, "Launching purchase flow");
                try{
                    // 1001 is the request code the activity result must carry for the helper to
                    // handle it in handleActivityResult. The last argument is the extra data
                    // passed along with the purchase.
                    iabHelper.launchPurchaseFlow(activity, e.getKey(),
                            1001,
                            purchaseListener, "ololoTest");
                }
                catch(Exception exc){;}
                return;
            }
        }
    }

}
