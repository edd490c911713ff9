/*
 * Exercises the unlock purchases from the main menu shop panel and from a locked item's buy
 * dialog, both in the default build without a Play Store and in an Amazon build. A local tap
 * helper waits until the stage's hit test finds the named actor before tapping. Owned state is fed
 * in only through the Amazon PurchaseObserver. It is then read back through isPurchaseOwned,
 * isObjectBlocked, isAdMobVisible and the texts of the open dialog, which are gathered by walking
 * its view tree.
 */
package com.pridavik.mydonutshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.Receipt;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.cyteRa.BaseGame;
import com.cyteRa.enums.GameType;
import com.cyteRa.shop.amazon.AmazonShopHandler;
import com.cyteRa.shop.amazon.PurchaseObserver;
import com.pridavik.mydonutshop.enums.DonutBlockTypes;
import com.pridavik.mydonutshop.enums.DonutPurchase;
import com.pridavik.mydonutshop.enums.DonutType;
import com.pridavik.mydonutshop.helper.Public;
import device.GdxStandIn;
import device.Start;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Buying the unlocks: the main menu's shop panel and a locked item's buy dialog reach the billing code and end
 *  unpaid on this host (no Play Store; the Amazon stand-in fails purchases), and the lock rules once owned. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {
    /** The Amazon build type: GameActivity takes its type from BuildConfig only, so a test subclass picks it. */
    public static class AmazonGameActivity extends GameActivity {
        /**
         * GameActivity asks this hook for its type, so returning AMAZON makes mShopAmazonHandler
         * the handler that shop() exposes to the tests.
         */
        @Override protected GameType initGameType() { return GameType.AMAZON; }
        /**
         * Gives requested() and the PurchaseObserver access to the activity's Amazon handler.
         */
        AmazonShopHandler shop() { return mShopAmazonHandler; }
    }

    private final Start s = new Start();

    /** Taps the named actor at a screen point once it takes touches there (panels and carousels animate first). */
    private void tap(String name, float x, float y) throws InterruptedException {
        // Polls up to 200 times, 0.05 s apart (about 10 s), hit-testing in stage coordinates with
        // y flipped by Start.HEIGHT. If the actor never appears, the tap still goes ahead and the
        // later assertions fail.
        for (int i = 0; i < 200; i++, s.waitFor(0.05)) {
            Actor hit = BaseGame.gameStage.hit(x, Start.HEIGHT - y, true);
            if (hit != null && name.equals(hit.getName())) break;
        }
        s.tap(x, y);
    }

    /**
     * Opens the shop, taps each of the three unlock buttons, then closes the panel. In the default
     * build each unlock tap ends in one billingNotReady toast.
     */
    private void menuShop() throws InterruptedException {
        s.waitForScreen("mainMenu", 60);
        tap("shop", 240, 705);
        tap("unlockAll", 245, 434);
        tap("unlockFillings", 245, 569);
        tap("unlockGlazes", 245, 694);
        tap("closeShop", 450, 219);
        s.waitFor(1);
        // Stage point (245, 420) lies over the unlock-all button, so after closing, the hit there
        // must be another actor or none.
        Actor atUnlockAll = BaseGame.gameStage.hit(245, 420, true);
        assertFalse("panel closed", atUnlockAll != null && "unlockAll".equals(atUnlockAll.getName()));
    }

    /**
     * Every DonutPurchase must be unowned, and both fillings and decorations must stay locked.
     */
    private static void assertNothingOwned(GameActivity a) {
        for (DonutPurchase item : DonutPurchase.values()) assertFalse(item.name(), a.isPurchaseOwned(item));
        assertTrue(a.isObjectBlocked(DonutBlockTypes.FILLINGS));
        assertTrue(a.isObjectBlocked(DonutBlockTypes.DECORATIONS));
    }

    @Test
    public void playStoreMissingShopAndBuyDialogTellBillingNotReady() throws Exception {
        GameActivity a = s.launch();
        String notReady = a.getString(R.string.billingNotReady);
        menuShop();
        // The three toasts come from the three unlock taps.
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals(notReady, ShadowToast.getTextOfLatestToast());

        // a locked filling (mango) on the filling screen of a round donut opens the buy dialog
        Public.donutType = DonutType.ROUND;
        BaseGame.mScreenChangeHelper.changeScreen("jellyFilling", true);
        s.waitForScreen("jellyFilling", 30);
        tap("button-arrow-l", 45, 756); // carousel arrow: one slot on, mango in the fourth place
        // Each round taps mango again to reopen the dialog. Each unlock button adds one toast,
        // while "Not now" adds none. The latest toast text is billingNotReady either way.
        for (String button : new String[] {"Unlock everything", "Unlock all fillings", "Not now"}) {
            int toasts = ShadowToast.shownToastCount();
            tap("jelly-mango", 369, 756);
            assertEquals(Arrays.asList("Unlock everything", "Unlock all fillings", "Not now"), texts());
            s.press(button);
            assertNull(s.openDialog());
            assertEquals(toasts + (button.equals("Not now") ? 0 : 1), ShadowToast.shownToastCount());
            assertEquals(notReady, ShadowToast.getTextOfLatestToast());
        }
        assertNothingOwned(a);
        // FREE items stay unlocked even when nothing is owned.
        assertFalse(a.isObjectBlocked(DonutBlockTypes.FREE));
    }

    @Test
    public void amazonBuildShopEndsUnpaidAndOwnedUnlocksLiftTheirLocks() throws Exception {
        // Runs AsyncTasks inline and gives every media source a 1000 ms duration. This lets the
        // Amazon activity start without Start.launch, after which the GL surface is set up
        // directly.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        AmazonGameActivity a = Robolectric.buildActivity(AmazonGameActivity.class).setup().get();
        GdxStandIn.surface(Start.WIDTH, Start.HEIGHT);
        assertEquals(GameType.AMAZON, a.getGameType());
        menuShop();
        a.showWantToBuyDialog(DonutBlockTypes.DECORATIONS, null);
        s.frame();
        assertEquals(Arrays.asList("Unlock everything", "Unlock all decorations", "Not now"), texts());
        s.press("Unlock all decorations");
        // The sorted list holds four requests: the three panel unlocks and the dialog's
        // decorations unlock, each named by the last dot-separated part of its key.
        assertEquals(Arrays.asList("all", "decorations", "decorations", "flavors"), requested(a));
        // On Amazon the failed purchases show no toast.
        assertEquals(0, ShadowToast.shownToastCount());
        assertNothingOwned(a);
        // With nothing owned, the banner stays visible.
        assertTrue(a.isAdMobVisible());

        // owned state only through the Amazon observer (a purchase answered SUCCESSFUL with an ENTITLED receipt)
        PurchaseObserver observer = new PurchaseObserver(a, a.shop());
        // Owning only the fillings unlock lifts just the fillings lock, and it also hides the
        // banner.
        entitle(observer, DonutPurchase.UNLOCK_FILLINGS);
        assertFalse(a.isObjectBlocked(DonutBlockTypes.FILLINGS));
        assertTrue(a.isObjectBlocked(DonutBlockTypes.DECORATIONS));
        assertFalse(a.isObjectBlocked(DonutBlockTypes.FREE));
        assertFalse(a.isAdMobVisible());
        boolean[] ran = {false};
        a.showADMob(true, () -> ran[0] = true); // no banner now, yet the caller goes on
        assertTrue(ran[0]);
        // Buying an owned item opens the ok_message dialog instead of a purchase.
        assertOkMessage(a, DonutPurchase.UNLOCK_FILLINGS);
        a.purchaseItem(DonutPurchase.UNLOCK_ALL_ITEMS, null); // not owned yet: a purchase, which fails
        s.frame();
        assertNull(s.openDialog());
        assertFalse(a.isAllOwned());
        entitle(observer, DonutPurchase.UNLOCK_DECORATIONS);
        assertFalse(a.isObjectBlocked(DonutBlockTypes.DECORATIONS));
        assertOkMessage(a, DonutPurchase.UNLOCK_ALL_ITEMS); // both parts owned count as all

        // unlock-all alone lifts both locks
        observer.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse("u", "local-user",
                PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL,
                Collections.singleton(new Receipt(DonutPurchase.UNLOCK_ALL_ITEMS.getKey(), Item.ItemType.ENTITLED, null)),
                new HashSet<>(Arrays.asList(DonutPurchase.UNLOCK_FILLINGS.getKey(), DonutPurchase.UNLOCK_DECORATIONS.getKey())),
                Offset.fromString("1"), false));
        // The updates response entitles unlock-all and revokes the fillings and decorations keys;
        // the frame applies it.
        s.frame();
        // The revoked keys no longer count as owned, yet unlock-all keeps both locks lifted, and
        // buying decorations still reports it as owned.
        assertFalse(a.isPurchaseOwned(DonutPurchase.UNLOCK_FILLINGS) || a.isPurchaseOwned(DonutPurchase.UNLOCK_DECORATIONS));
        assertFalse(a.isObjectBlocked(DonutBlockTypes.FILLINGS));
        assertFalse(a.isObjectBlocked(DonutBlockTypes.DECORATIONS));
        assertOkMessage(a, DonutPurchase.UNLOCK_DECORATIONS);
    }

    /** The unlocks asked of the Amazon store (last part of each key), sorted. */
    private static List<String> requested(AmazonGameActivity a) {
        List<String> items = new ArrayList<>();
        // lastIndexOf returns -1 for a key with no dot, so the whole key is kept.
        for (String key : a.shop().skuByRequestId.values()) items.add(key.substring(key.lastIndexOf('.') + 1));
        Collections.sort(items);
        return items;
    }

    /**
     * Sends a SUCCESSFUL purchase response with an ENTITLED receipt for item, then runs one frame
     * so the game applies it.
     */
    private void entitle(PurchaseObserver observer, DonutPurchase item) {
        observer.onPurchaseResponse(new PurchaseResponse("r", "local-user", PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL,
                new Receipt(item.getKey(), Item.ItemType.ENTITLED, null)));
        s.frame();
    }

    private void assertOkMessage(GameActivity a, DonutPurchase owned) throws InterruptedException {
        // Expects a dialog holding only ok_message and OK. Pressing OK closes it, so the next step
        // starts with no dialog open.
        a.purchaseItem(owned, null);
        s.frame();
        assertEquals(Arrays.asList(a.getString(R.string.ok_message), "OK"), texts());
        s.press("OK");
    }

    /** The texts shown in the open dialog. */
    private List<String> texts() {
        List<String> all = new ArrayList<>();
        // Throws NullPointerException if no dialog is open.
        collect(s.openDialog().getWindow().getDecorView(), all);
        return all;
    }

    private static void collect(View view, List<String> all) {
        // Walks the view tree depth-first, so texts come in layout order. Hidden and empty
        // TextViews are skipped, which keeps unshown buttons out of the list.
        if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) all.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), all);
    }
}
