/*
 * Receives the in-app purchasing SDK callbacks and turns them into per-user entitlement flags
 * stored in SharedPreferences. Each callback only logs and hands its response to an AsyncTask,
 * whose background step updates the shared AmazonShopHandler state or the preferences file named
 * after the current user id. Startup runs as a chain: SDK availability requests the user id, a
 * resolved id requests purchase updates from the saved offset, and each updates response saves the
 * next offset and requests again while more remain.
 */
package com.cyteRa.shop.amazon;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.PurchasingObserver;
import com.amazon.inapp.purchasing.Receipt;
import com.cyteRa.MainActivity;
import com.cyteRa.shop.StoreCatalog;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class PurchaseObserver extends PurchasingObserver {

    private MainActivity activity;
    private ItemDataResponse itemDataResponse;
    /**
     * Supplies the current user id, which names the preferences file behind every flag read and
     * write, and the request-id-to-SKU map.
     */
    private AmazonShopHandler manager;

    public PurchaseObserver(MainActivity activity, AmazonShopHandler manager) {
        super(activity);
        this.activity = activity;
        this.manager = manager;
    }

    @Override
    public void onSdkAvailable(boolean isTestMode) {
        Log.v("Amazon-IAP", "onSdkAvailable recieved: Response -" + isTestMode);
        // First link of the startup chain; the answer arrives in onGetUserIdResponse.
        PurchasingManager.initiateGetUserIdRequest();
    }

    @Override
    public void onGetUserIdResponse(final GetUserIdResponse response) {
        Log.v("Amazon-IAP", "onGetUserIdResponse recieved: Response -" + response);
        Log.v("Amazon-IAP", "RequestId:" + response.getRequestId());
        Log.v("Amazon-IAP", "IdRequestStatus:" + response.getUserIdRequestStatus());
        // The task's completion step continues the chain by starting the purchase updates request.
        new GetUserIdTask().execute(response);
    }

    @Override
    public void onItemDataResponse(final ItemDataResponse response) {
        Log.v("Amazon-IAP", "onItemDataResponse recieved");
        Log.v("Amazon-IAP", "ItemDataRequestStatus" + response.getItemDataRequestStatus());
        Log.v("Amazon-IAP", "ItemDataRequestId" + response.getRequestId());

        new ItemDataTask().execute(response);
    }

    @Override
    public void onPurchaseResponse(final PurchaseResponse response) {
        Log.v("Amazon-IAP", "onPurchaseResponse recieved");
        Log.v("Amazon-IAP", "PurchaseRequestStatus:" + response.getPurchaseRequestStatus());

        new PurchaseTask().execute(response);
    }

    @Override
    public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse response) {
        Log.v("Amazon-IAP", "onPurchaseUpdatesRecived recieved: Response -" + response);
        Log.v("Amazon-IAP", "PurchaseUpdatesRequestStatus:" + response.getPurchaseUpdatesRequestStatus());
        Log.v("Amazon-IAP", "RequestID:" + response.getRequestId());

        new PurchaseUpdatesTask().execute(response);
    }

    private class GetUserIdTask extends AsyncTask<GetUserIdResponse, Void, Boolean> {

        @Override
        protected Boolean doInBackground(GetUserIdResponse... params) {
            return processResponses(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onUserIdResolved(result);
        }

        /**
         * Only a SUCCESSFUL status sets the id; any other status leaves the previous id in the
         * manager and yields false, so no updates request follows.
         */
        protected Boolean processResponses(GetUserIdResponse... params) {
            GetUserIdResponse response = params[0];
            if (response.getUserIdRequestStatus() == GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL) {
                String userId = response.getUserId();
                manager.setUserId(userId);
                return true;
            } else {
                Log.v("Amazon-IAP", "onGetUserIdResponse: Unable to get user ID.");
                return false;
            }
        }

        protected void onUserIdResolved(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                // With no offset saved for this user, the request starts from Offset.BEGINNING, so
                // a first run fetches the whole purchase history.
                PurchasingManager.initiatePurchaseUpdatesRequest(Offset.fromString(activity
                        .getApplicationContext()
                        .getSharedPreferences(manager.getUserId(), Context.MODE_PRIVATE)
                        .getString("offset", Offset.BEGINNING.toString())));
            }
        }

    }

    private class ItemDataTask extends AsyncTask<ItemDataResponse, Void, Void> {

        @Override
        protected Void doInBackground(ItemDataResponse... params) {
            return processResponses(params);
        }


        protected Void processResponses(ItemDataResponse... params) {
            itemDataResponse = params[0];
            // Statuses other than the two successful ones fall out of the switch and only return
            // null.
            switch (itemDataResponse.getItemDataRequestStatus()) {
                case SUCCESSFUL_WITH_UNAVAILABLE_SKUS:
                    for (String s : itemDataResponse.getUnavailableSkus()) {
                        Log.v("Amazon-IAP", "Unavailable SKU:" + s);
                    }
                    // falls through to also log the available items
                case SUCCESSFUL:
                    Map<String, Item> items = itemDataResponse.getItemData();
                    for (String key : items.keySet()) {
                        Item i = items.get(key);
                        Log.v("Amazon-IAP", String.format("Item: %s\n Type: %s\n SKU: %s\n Price: %s\n Description: %s\n", i.getTitle(), i.getItemType(), i.getSku(), i.getPrice(), i.getDescription()));
                    }
            }
            return null;
        }

    }

    /**
     * Applies one purchase result to the current user's preferences; returns true for SUCCESSFUL
     * and ALREADY_ENTITLED, and false for FAILED, INVALID_SKU and any other status.
     */
    private class PurchaseTask extends AsyncTask<PurchaseResponse, Void, Boolean> {

        @Override
        protected Boolean doInBackground(PurchaseResponse... params) {
            return processResponses(params);
        }

        protected Boolean processResponses(PurchaseResponse... params) {
            PurchaseResponse response = params[0];
            String currentUserId = manager.getUserId();
            // A purchase under a different user switches the manager to that user and resyncs
            // their history from their saved offset; this has to happen before prefs() and
            // editor() below, which pick the file by the current user id.
            if (!response.getUserId().equals(currentUserId)) {
                manager.setUserId(response.getUserId());
                PurchasingManager.initiatePurchaseUpdatesRequest(Offset
                        .fromString(activity
                                .getSharedPreferences(manager.getUserId(), Context.MODE_PRIVATE).getString("offset",
                                        Offset.BEGINNING.toString())));
            }
            SharedPreferences prefs = prefs();
            SharedPreferences.Editor editor = editor();

            switch (response.getPurchaseRequestStatus()) {
                case FAILED:
                    Log.v("Amazon-IAP", "Failed purchase for request" + manager.skuByRequestId.get(response.getRequestId()));
                    return false;
                case INVALID_SKU:
                    Log.v("Amazon-IAP", "Invalid Sku for request " + manager.skuByRequestId.get(response.getRequestId()));
                    return false;

                case ALREADY_ENTITLED:
                    String requestId = response.getRequestId();

                    // Unlike the SUCCESSFUL branch, the flag key here is the SKU stored for this
                    // request id rather than a catalog lookup.
                    editor.putBoolean(manager.skuByRequestId.get(requestId), true);
                    editor.commit();

                    return true;
                case SUCCESSFUL:
                    Receipt receipt = response.getReceipt();
                    // Only ENTITLED receipts set a flag or log analytics; other item types still
                    // commit and log the receipt.
                    switch (receipt.getItemType()) {
                        case ENTITLED:
                            // The analytics parameters hold one pair, the SKU mapped to its item
                            // type, for example unlock_all to ENTITLED.
                            Map<String, String> stats = new HashMap<String, String>(1);
                            stats.put(receipt.getSku(), String.valueOf(receipt.getItemType()));
                            FlurryAgent.logEvent("Purchase", stats);
                            // Exceptions from the activity's purchase logging are swallowed, so
                            // they cannot stop the flag from being written below.
                            try {
                                activity.appLogPurchase(receipt.getSku());
                            } catch (Exception e) {
                            }

                            editor.putBoolean(lookupKey(receipt.getSku()), true);
                            break;
                    }
                    editor.commit();
                    logReceipt(response.getReceipt());
                    return true;
            }
            return false;
        }
    }

    /**
     * Syncs entitlement history for the current user: revoked SKUs are cleared, entitled receipts
     * are set, and the returned offset is saved so the next request resumes from it.
     */
    private class PurchaseUpdatesTask extends AsyncTask<PurchaseUpdatesResponse, Void, Boolean> {
        @Override
        protected Boolean doInBackground(PurchaseUpdatesResponse... params) {
            return processResponses(params);
        }

        protected Boolean processResponses(PurchaseUpdatesResponse... params) {
            PurchaseUpdatesResponse response = params[0];
            SharedPreferences.Editor editor = editor();
            String userId = manager.getUserId();
            // Responses for any user other than the manager's current one, or with no user id,
            // change nothing and return false.
            if (response != null && response.getUserId() != null && response.getUserId().equals(userId)) {
                // Revocations are written before the status check, so they apply even when the
                // request status is FAILED.
                for (String sku : response.getRevokedSkus()) {
                    Log.v("Amazon-IAP", "Revoked Sku:" + sku);
                    editor.putBoolean(lookupKey(sku), false);
                    editor.commit();
                }

                switch (response.getPurchaseUpdatesRequestStatus()) {
                    case SUCCESSFUL:
                        for (Receipt receipt : response.getReceipts()) {
                            String sku = receipt.getSku();
                            String key = lookupKey(sku);
                            switch (receipt.getItemType()) {
                                case ENTITLED:
                                    editor.putBoolean(key, true);
                                    editor.commit();
                                    break;
                            }
                            logReceipt(receipt);
                        }
                        // The offset is saved only after the receipts are committed, so a later
                        // request resumes after receipts already stored.
                        Offset offset = response.getOffset();
                        editor.putString("offset", offset.toString());
                        editor.commit();
                        // Pages through history: each further response re-enters this task and
                        // saves its own offset.
                        if (response.isMore()) {
                            Log.v("Amazon-IAP", "Initiating Another Purchase Updates with offset: " + offset.toString());
                            PurchasingManager.initiatePurchaseUpdatesRequest(offset);
                        }
                        return true;
                    case FAILED:
                    default:
                        return false;
                }
            }
            return false;
        }
    }

    private void logReceipt(Receipt receipt) {
        Log.v("Amazon-IAP", String.format("Receipt: ItemType: %s Sku: %s SubscriptionPeriod: %s", receipt.getItemType(), receipt.getSku(), receipt.getSubscriptionPeriod()));
    }


    /**
     * Each call creates a fresh editor bound to the file chosen by the user id at that moment.
     */
    private SharedPreferences.Editor editor() {
        return prefs().edit();
    }

    /**
     * Named by the current user id, so entitlement flags and the saved offset are kept per user.
     */
    private SharedPreferences prefs() {
        return activity.getSharedPreferences(manager.getUserId(), Context.MODE_PRIVATE);
    }

    /**
     * Returns the catalog value for a registered SKU, which addItem stores as the SKU itself, or
     * an empty string when the SKU is not in the catalog.
     */
    private String lookupKey(String sku) {
        return StoreCatalog.data.containsKey(sku) ? StoreCatalog.data.get(sku) : "";
    }

}
