package com.cyteRa.shop.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cyteRa.AppResources;
import com.pridavik.mydonutshop.GameActivity;
import com.pridavik.mydonutshop.enums.DonutPurchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Google Play billing on this host: no Play Store, so billing setup fails. */
@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {
    @Test
    public void withoutPlayStoreNothingIsOwnedAndPurchaseSaysBillingNotReady() {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        for (DonutPurchase item : DonutPurchase.values()) assertFalse(item.name(), activity.isPurchaseOwned(item));

        activity.purchaseItem(DonutPurchase.UNLOCK_FILLINGS, new Runnable() {
            public void run() { throw new AssertionError("purchase callback ran"); }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(AppResources.StringIds.billingNotReady), ShadowToast.getTextOfLatestToast());
    }
}
