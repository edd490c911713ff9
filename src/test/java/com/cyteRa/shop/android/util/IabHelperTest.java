/*
 * Checks that IabHelper counts a purchase only when its signature verifies against the app's
 * public key. The test registers an in-process IInAppBillingService stub with Robolectric's
 * package manager and shadow application, so the helper binds to it. It then runs setup, queries
 * the inventory and starts a purchase flow. Last, it feeds handleActivityResult a series of
 * purchase results. Two RSA key pairs are made on each run: one is the app key given to the
 * helper, and the other signs data the helper must refuse.
 */
package com.cyteRa.shop.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** IabHelper against a billing service that a test binds in place of the Play Store (test-only RSA keys). */
@RunWith(RobolectricTestRunner.class)
public class IabHelperTest {
    /**
     * Purchase JSON as the stub returns it. The exact string is what gets signed, so changing any
     * character, such as the purchase time, no longer matches its signature.
     */
    static final String ALL = "{\"productId\":\"unlock.all\",\"purchaseTime\":77}";
    static final String FILLINGS = "{\"productId\":\"unlock.fillings\",\"purchaseTime\":78}";

    /**
     * Makes a fresh 1024-bit RSA pair on each call, so the test keeps no key material between
     * runs.
     */
    static KeyPair keys() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        return g.generateKeyPair();
    }

    /**
     * Signs the UTF-8 bytes of data with SHA1withRSA and returns the signature as unwrapped
     * Base64. This is the form the stub's signature list and the purchase results below hand to
     * IabHelper.
     */
    static String sign(PrivateKey key, String data) throws Exception {
        Signature s = Signature.getInstance("SHA1withRSA");
        s.initSign(key);
        s.update(data.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(s.sign(), Base64.NO_WRAP);
    }

    /**
     * Calls startSetup, then drains the main looper so the service connection and the setup
     * callback run before returning. The one-element array lets the anonymous listener hand its
     * result out. The result is null if the listener never ran.
     */
    static IabResult setUp(IabHelper helper) {
        final IabResult[] r = new IabResult[1];
        helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) { r[0] = result; }
        });
        // Without idling, the bind and its callback stay queued and r[0] would still be null here.
        shadowOf(Looper.getMainLooper()).idle();
        return r[0];
    }

    @Test
    public void onlyPurchasesSignedByTheAppKeyCount() throws Exception {
        KeyPair app = keys(), other = keys();
        final String allSig = sign(app.getPrivate(), ALL);
        // Made with the other key, so it has the right form but must not verify against the app
        // key.
        final String fillingsForged = sign(other.getPrivate(), FILLINGS);
        final Application ctx = RuntimeEnvironment.getApplication();
        // The stub reports billing as supported (0) and lists both purchases with their signatures
        // in matching order. It also returns one SKU detail with a price, and a buy intent the
        // helper can launch.
        IInAppBillingService.Stub store = new IInAppBillingService.Stub() {
            public int isBillingSupported(int v, String p, String t) { return 0; }
            public Bundle getPurchases(int v, String p, String t, String token) {
                Bundle b = new Bundle();
                b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(Arrays.asList(ALL, FILLINGS)));
                b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>(Arrays.asList(allSig, fillingsForged)));
                return b;
            }
            public Bundle getSkuDetails(int v, String p, String t, Bundle skus) {
                Bundle b = new Bundle();
                b.putStringArrayList("DETAILS_LIST", new ArrayList<String>(Arrays.asList("{\"productId\":\"unlock.all\",\"price\":\"$2.99\"}")));
                return b;
            }
            public Bundle getBuyIntent(int v, String p, String sku, String t, String payload) {
                Bundle b = new Bundle();
                b.putParcelable("BUY_INTENT", PendingIntent.getActivity(ctx, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
                return b;
            }
        };
        // Makes the helper's bind intent resolve and bind to the stub, so IabHelper talks to it
        // rather than to an installed store.
        Intent bind = new Intent(IabHelper.BIND_ACTION).setPackage(IabHelper.STORE_PACKAGE);
        ComponentName cn = new ComponentName(IabHelper.STORE_PACKAGE, "BillingService");
        ResolveInfo ri = new ResolveInfo();
        ri.serviceInfo = new ServiceInfo();
        ri.serviceInfo.packageName = cn.getPackageName();
        ri.serviceInfo.name = cn.getClassName();
        shadowOf(ctx.getPackageManager()).addResolveInfoForIntent(bind, ri);
        shadowOf(ctx).setComponentNameAndServiceForBindServiceForIntent(bind, cn, store);

        // The helper gets the app public key as its encoded bytes in unwrapped Base64; only
        // signatures made with app.getPrivate() match it.
        IabHelper helper = new IabHelper(ctx, Base64.encodeToString(app.getPublic().getEncoded(), Base64.NO_WRAP));
        assertTrue(setUp(helper).isSuccess());

        // owned: only the purchase whose signature verifies; prices from the SKU details
        Inventory inv = helper.queryInventory(true, Arrays.asList("unlock.all", "unlock.fillings"));
        // unlock.fillings is listed by the stub, but its signature comes from the other key, so
        // the inventory leaves it out.
        assertTrue(inv.hasPurchase("unlock.all"));
        assertFalse(inv.hasPurchase("unlock.fillings"));
        assertEquals("$2.99", inv.getSkuDetails("unlock.all").getPrice());

        // bought: the buy screen's result counts only with a valid signature of the exact purchase JSON
        final List<IabResult> results = new ArrayList<IabResult>();
        final List<Purchase> bought = new ArrayList<Purchase>();
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        helper.launchPurchaseFlow(act, "unlock.all", 1001, new IabHelper.OnIabPurchaseFinishedListener() {
            public void onIabPurchaseFinished(IabResult result, Purchase info) { results.add(result); bought.add(info); }
        }, "payload");
        // Request code 7 is not the 1001 the flow started with, so the helper returns false and
        // the listener is not called.
        assertFalse(helper.handleActivityResult(7, Activity.RESULT_OK, new Intent()));
        // Five results follow. The first is the genuine pair. The second is the JSON with
        // purchaseTime changed from 77 to 78 under the old signature. The third is the JSON signed
        // by the other key. The last two carry an empty signature and no signature at all. Only
        // the first should succeed.
        String[][] cases = {{ALL, allSig}, {ALL.replace("77", "78"), allSig}, {ALL, sign(other.getPrivate(), ALL)}, {ALL, ""}, {ALL, null}};
        for (String[] c : cases) {
            Intent data = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", c[0]).putExtra("INAPP_DATA_SIGNATURE", c[1]);
            assertTrue(helper.handleActivityResult(1001, Activity.RESULT_OK, data));
        }
        // results and bought grow in case order, so index 0 is the genuine pair; its time 77 is
        // parsed from the JSON.
        assertTrue(results.get(0).isSuccess());
        assertEquals("unlock.all", bought.get(0).getSku());
        assertEquals(77, bought.get(0).getPurchaseTime());
        // Every later case must end with IABHELPER_VERIFICATION_FAILED, read straight from the
        // result's mResponse field.
        for (int i = 1; i < cases.length; i++)
            assertEquals(IabHelper.IABHELPER_VERIFICATION_FAILED, results.get(i).mResponse);
        // a key that does not decode verifies nothing
        assertFalse(IabHelper.verifyPurchase("not a key", ALL, allSig));
    }
}
