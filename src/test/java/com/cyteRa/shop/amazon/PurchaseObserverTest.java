/*
 * Exercises AmazonShopHandler and PurchaseObserver in one Robolectric test. A shop started without
 * an Appstore owns nothing. Responses built by purchase and updates are then fed straight to the
 * observer, one status at a time. After each step the test checks ownership, the current user id
 * and the offset stored in the SharedPreferences file named after that user. idle drains the main
 * looper so posted work has run first.
 */
package com.cyteRa.shop.amazon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseResponse.PurchaseRequestStatus;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus;
import com.amazon.inapp.purchasing.Receipt;
import com.cyteRa.AppResources;
import com.pridavik.mydonutshop.DonutSKU;
import com.pridavik.mydonutshop.GameActivity;
import com.pridavik.mydonutshop.enums.DonutPurchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Set;

/** The Amazon shop on the IAP stand-in (no Appstore: purchases fail), then each response status the observer handles. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseObserverTest {
    /**
     * Short aliases for the three purchasable unlocks.
     */
    static final DonutPurchase ALL = DonutPurchase.UNLOCK_ALL_ITEMS, FILLINGS = DonutPurchase.UNLOCK_FILLINGS,
            DECORATIONS = DonutPurchase.UNLOCK_DECORATIONS;

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The receipt exists only when a SKU is given, so null stands for a response without a
     * receipt.
     */
    static PurchaseResponse purchase(String requestId, String user, PurchaseRequestStatus status, String sku) {
        return new PurchaseResponse(requestId, user, status, sku == null ? null : new Receipt(sku, Item.ItemType.ENTITLED, null));
    }

    static PurchaseUpdatesResponse updates(String user, PurchaseUpdatesRequestStatus status, Set<Receipt> receipts, Set<String> revoked) {
        // Every updates response carries offset "7", which a successful one for the current user
        // must store.
        return new PurchaseUpdatesResponse("u", user, status, receipts, revoked, Offset.fromString("7"), false);
    }

    @Test
    public void shopOnTheStandInOwnsNothingAndObserverHandlesEachStatus() {
        // AsyncTasks run inline on the calling thread, so their background part finishes inside
        // the call and idle then delivers their results.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // get without setup returns the activity without running its lifecycle.
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).get();
        new DonutSKU(activity);
        AmazonShopHandler shop = new AmazonShopHandler(activity);
        shop.start();
        idle();
        String user = shop.getUserId();
        // The offset starts as "BEGINNING" in the preferences file named by the user id.
        assertEquals("BEGINNING", activity.getSharedPreferences(user, Context.MODE_PRIVATE).getString("offset", null));
        shop.purchase(ALL);
        idle();
        // With the purchase failing, no item of any kind is owned.
        for (DonutPurchase item : DonutPurchase.values()) assertFalse(shop.isOwned(item));

        PurchaseObserver observer = new PurchaseObserver(activity, shop);
        // INVALID_SKU grants nothing; SUCCESSFUL grants the SKU on its receipt.
        observer.onPurchaseResponse(purchase("x", user, PurchaseRequestStatus.INVALID_SKU, null));
        observer.onPurchaseResponse(purchase("y", user, PurchaseRequestStatus.SUCCESSFUL, FILLINGS.getKey()));
        shop.purchase(DECORATIONS);
        String decorationsRequest = null;
        // skuByRequestId maps each request id the shop issued to its SKU; this finds the id issued
        // for DECORATIONS.
        for (String id : shop.skuByRequestId.keySet())
            if (shop.skuByRequestId.get(id).equals(DECORATIONS.getKey())) decorationsRequest = id;
        // ALREADY_ENTITLED has no receipt, so DECORATIONS can be granted only through its request
        // id.
        observer.onPurchaseResponse(purchase(decorationsRequest, user, PurchaseRequestStatus.ALREADY_ENTITLED, null));
        idle();
        assertFalse(shop.isOwned(ALL));
        assertTrue(shop.isOwned(FILLINGS));
        assertTrue(shop.isOwned(DECORATIONS));
        shop.purchase(FILLINGS);
        // Asking to buy an owned item shows the already_purchased toast.
        assertEquals(activity.getString(AppResources.StringIds.already_purchased), ShadowToast.getTextOfLatestToast());

        // purchase updates: revoked SKUs are dropped, receipts owned and the offset kept; a failed one or another user's changes nothing
        Set<Receipt> allReceipt = Collections.singleton(new Receipt(ALL.getKey(), Item.ItemType.ENTITLED, null));
        // A FAILED status and another user's response are both ignored, so ALL stays unowned.
        observer.onPurchaseUpdatesResponse(updates(user, PurchaseUpdatesRequestStatus.FAILED, allReceipt, Collections.<String>emptySet()));
        observer.onPurchaseUpdatesResponse(updates("someone else", PurchaseUpdatesRequestStatus.SUCCESSFUL, allReceipt, Collections.<String>emptySet()));
        idle();
        assertFalse(shop.isOwned(ALL));
        // Receipts become owned, revoked SKUs stop being owned and the offset is stored.
        observer.onPurchaseUpdatesResponse(updates(user, PurchaseUpdatesRequestStatus.SUCCESSFUL, allReceipt, Collections.singleton(FILLINGS.getKey())));
        idle();
        assertTrue(shop.isOwned(ALL));
        assertFalse(shop.isOwned(FILLINGS));
        assertEquals("7", activity.getSharedPreferences(user, Context.MODE_PRIVATE).getString("offset", null));

        // a failed user id request keeps the user; a purchase answered for another user switches to that user's purchases
        observer.onGetUserIdResponse(new GetUserIdResponse("z", GetUserIdResponse.GetUserIdRequestStatus.FAILED, null));
        idle();
        assertEquals(user, shop.getUserId());
        // Even a FAILED purchase answered for another user switches to that user, who owns
        // nothing.
        observer.onPurchaseResponse(purchase("w", "second user", PurchaseRequestStatus.FAILED, null));
        idle();
        assertEquals("second user", shop.getUserId());
        assertFalse(shop.isOwned(ALL));
    }
}
