/*
 * Drives GameActivity through Start to check the AdMob banner, the interstitials and the rate
 * prompt. Taps are screen points; screen changes go through BaseGame's screen change helper and
 * are awaited by name. Interstitial requests are seen as lines printed to System.out. The rate
 * prompt is read from the default SharedPreferences and from the dialog Start reports as open.
 */
package com.pridavik.mydonutshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.FrameLayout;
import com.cyteRa.BaseGame;
import com.cyteRa.actions.PlatformServices;
import com.google.android.gms.ads.AdView;
import com.pridavik.mydonutshop.enums.DonutType;
import com.pridavik.mydonutshop.helper.Public;
import device.Start;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Banner, interstitials and the rate prompt. Owning an unlock (no ads) is not tested: owned state only comes
 *  through IabHelper's purchase signature check, which nothing here may pass. The banner's no-fill retry is not
 *  reachable: the AdMob stand-in always loads. */
@RunWith(RobolectricTestRunner.class)
public class AdsAndRateTest {
    /**
     * JUnit makes a new instance for each test, so each test launches its own activity.
     */
    private final Start s = new Start();

    @Test
    public void bannerOnStepScreensNotOnMainMenuAndHeightReachesCallback() throws Exception {
        GameActivity a = s.launch();
        s.waitForScreen("mainMenu", 60);
        s.waitFor(2);
        FrameLayout ads = a.findViewById(R.id.ads_container);
        assertEquals(0, ads.getChildCount());
        s.tap(242, 589); // Play
        s.waitForScreen("selectDonut", 10);
        s.waitFor(0.5);
        // After half a second on a step screen, the banner is the container's first child.
        assertTrue(ads.getChildAt(0) instanceof AdView);
        int height = a.getAdsHeight();
        // getAdsHeight matches the banner view's laid-out height, and that height is positive.
        assertEquals(ads.getChildAt(0).getHeight(), height);
        assertTrue(height > 0);

        BaseGame.mScreenChangeHelper.changeScreen("mainMenu", true);
        s.waitForScreen("mainMenu", 10);
        assertEquals(0, ads.getChildCount());

        final int[] reported = {-1};
        final boolean[] ran = {false};
        // The callback registered here should receive the banner height when showADMob adds the
        // banner; the -1 shows whether it was ever called.
        a.setAdsLoadCallback(h -> reported[0] = h);
        a.showADMob(true, () -> ran[0] = true);
        // One frame lets the banner be added and both callbacks run.
        s.frame();
        assertTrue(ran[0]);
        assertEquals(height, reported[0]);
        assertEquals(1, ads.getChildCount());
    }

    @Test
    public void interstitialPerKeyPointAndFirstHomeSkipped() throws Exception {
        // firstRun is a private static field; setting it true makes this process look newly
        // started, which the first-home skip depends on.
        Field firstRun = GameActivity.class.getDeclaredField("firstRun");
        firstRun.setAccessible(true);
        firstRun.set(null, true); // a new process
        PrintStream out = System.out;
        ByteArrayOutputStream seen = new ByteArrayOutputStream();
        // Captures stdout, where the "more apps:" and "interstitial:" lines appear. The finally
        // block restores System.out even when an assertion throws.
        System.setOut(new PrintStream(seen, true));
        try {
            GameActivity a = s.launch();
            s.waitForScreen("mainMenu", 60);
            s.waitFor(2);
            assertFalse(seen.toString().contains("interstitial:"));
            s.tap(315, 809); // More Games
            // Five keys are requested here, but only four interstitial lines are expected below.
            for (int key = 0; key < 5; key++) a.showInterstitial(key);
            s.frame();
        } finally {
            System.setOut(out);
        }
        // The first regex drops every line, with its line break, that does not start with "more
        // apps:" or "interstitial:". The second joins what is left with "|", so the order of the
        // calls is compared as one string.
        assertEquals("more apps: Main Menu|interstitial: Home Screen|interstitial: Fryer Screen|"
                + "interstitial: Final Screen|interstitial: Serve It Screen|",
                seen.toString().replaceAll("(?m)^(?!more apps:|interstitial:).*\\R", "").replaceAll("\\R", "|"));
    }

    @Test
    public void ratePromptEveryThirdPlayUntilYesOrNo() throws Exception {
        GameActivity a = s.launch();
        s.waitForScreen("mainMenu", 60);
        s.waitFor(2);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(a);
        s.tap(242, 589); // Play: the first play reaches the coffee screen with a count of 1
        s.waitForScreen("selectDonut", 10);
        Public.donutType = DonutType.ROUND;
        BaseGame.mScreenChangeHelper.changeScreen("makingCoffee", true);
        s.waitForScreen("makingCoffee", 10);
        // The play count lives in the default preferences; at 1 no prompt opens.
        assertEquals(1, prefs.getInt("plays_count", 0));
        assertNull(s.openDialog());

        // Tracing the count: 1 plus 1 is 2, so no prompt. The next call makes it 3, which is every
        // third play, so the dialog opens.
        assertFalse(prompt(a, 1, null));
        assertTrue(prompt(a, 1, null)); // third play
        s.press(a.getString(R.string.rate_later));
        // With no plays added, asking again at 3 shows nothing, so the prompt opens at most once
        // for each count.
        assertFalse(prompt(a, 0, null)); // once per play
        // Three more plays reach 6, the next multiple of three, so the prompt returns after
        // "later".
        assertTrue(prompt(a, 3, null));
        s.press(a.getString(R.string.rate_no));
        // "No" clears show_rate and leaves show_unlock_cheese unset, so even 9, the next multiple,
        // shows nothing.
        assertFalse(prefs.getBoolean("show_rate", true) || prefs.getBoolean("show_unlock_cheese", false));
        assertFalse(prompt(a, 3, null));

        // Turns the prompt back on by hand. The count is still 9, a multiple of three, so the
        // dialog opens with no plays added.
        prefs.edit().putBoolean("show_rate", true).commit();
        final boolean[] rated = {false};
        assertTrue(prompt(a, 0, () -> rated[0] = true));
        // "Yes" runs the callback, turns the prompt off, sets show_unlock_cheese and starts the
        // store page for this package.
        s.press(a.getString(R.string.rate_yes));
        assertTrue(rated[0] && !prefs.getBoolean("show_rate", true) && prefs.getBoolean("show_unlock_cheese", false));
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals("market://details?id=" + a.getPackageName(), store.getDataString());
    }

    /** Plays more times, then asks for the prompt as the coffee screen does; true when the dialog opened. */
    private boolean prompt(GameActivity a, int plays, PlatformServices.VoidCallback done) {
        // Each call counts one more play before the prompt check, and the frame lets the dialog
        // open.
        for (int i = 0; i < plays; i++) a.incrementPlays();
        a.showRateForPlays(done);
        s.frame();
        return s.openDialog() != null;
    }
}
