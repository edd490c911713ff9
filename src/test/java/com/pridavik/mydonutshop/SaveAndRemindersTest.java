package com.pridavik.mydonutshop;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import com.cyteRa.AppResources;
import com.cyteRa.BaseGame;
import com.cyteRa.activities.SavedCakesActivity;
import com.cyteRa.core.GameConfig;
import com.pridavik.mydonutshop.enums.DonutType;
import com.pridavik.mydonutshop.helper.Public;
import device.Start;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Map;
import java.util.TreeMap;
import javax.imageio.ImageIO;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SaveAndRemindersTest {

    /** Save on the final screen (failing while the folder cannot be made, then succeeding, and again in the next round) writes the captured scene as a PNG where My Donuts looks; My Donuts then shows them. */
    @Test
    public void savedDonutShowsInMyDonuts() throws Exception {
        Start s = new Start();
        GameActivity game = s.launch();
        s.waitForScreen("mainMenu", 60);
        Public.donutType = DonutType.ROUND;
        BaseGame.mScreenChangeHelper.changeScreen("final", true); // no decorated donut: the atlas donut stands
        s.waitForScreen("final", 30);
        s.waitFor(0.5);
        File folder = new File(game.getExternalFilesDir(null) + GameConfig.basePath);
        assertTrue(folder.createNewFile()); // a plain file where the folder goes: the write fails
        s.tap(80, 142); // Save
        assertEquals(game.getString(AppResources.StringIds.screenshot_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(folder.delete()); // Save stays offered after a failure
        s.tap(80, 142);
        assertEquals(game.getString(AppResources.StringIds.screenshot_saved), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertNull("progress shown, then hidden", s.openDialog());
        File[] saved = folder.listFiles();
        assertEquals(1, saved.length);
        BufferedImage png = ImageIO.read(saved[0]);
        assertEquals(BaseGame.VIRTUAL_GAME_WIDTH, png.getWidth());
        assertEquals(BaseGame.VIRTUAL_GAME_HEIGHT, png.getHeight());
        assertEquals(0xff, png.getRGB(240, 427) >>> 24); // what glReadPixels gave (the stand-in's is opaque)

        s.tap(80, 421); // Restart -> main menu
        s.waitForScreen("mainMenu", 30);
        BaseGame.mScreenChangeHelper.changeScreen("final", true); // the next round offers Save again
        s.waitForScreen("final", 30);
        s.waitFor(0.5);
        s.tap(80, 142);
        assertEquals(2, folder.listFiles().length);
        s.tap(80, 421);
        s.waitForScreen("mainMenu", 30);
        s.waitFor(0.5);
        s.tap(155, 809); // My Donuts
        Intent next = shadowOf(game).getNextStartedActivity();
        assertEquals(SavedCakesActivity.class.getName(), next.getComponent().getClassName());
        SavedCakesActivity gallery = Robolectric.buildActivity(SavedCakesActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ((ViewPager) gallery.findViewById(AppResources.Ids.pager)).getAdapter().getCount());
        assertNotNull(gallery.getBitmapCache().getBitmap(saved[0].getAbsolutePath()));
    }

    /** Leaving the game arms the nine one-shot reminders at their day offsets; coming back cancels them; a fired day is not armed again. */
    @Test
    public void pauseArmsRemindersAndResumeCancelsThem() throws Exception {
        Start s = new Start();
        GameActivity game = s.launch();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
        Map<String, Long> days = new TreeMap<>();
        for (int d : new int[] {1, 2, 3, 5, 7, 14, 17, 21, 30}) days.put("TimeAlarmDay" + d, (long) d);

        long now = System.currentTimeMillis();
        s.controller.pause();
        assertEquals(days, scheduledDays(alarms, now));
        s.controller.resume();
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        PreferenceManager.getDefaultSharedPreferences(game).edit().putBoolean("alarm_day3", true).putBoolean("alarm_day21", true).commit();
        days.remove("TimeAlarmDay3");
        days.remove("TimeAlarmDay21");
        s.controller.pause();
        assertEquals(days, scheduledDays(alarms, now));
        s.controller.resume();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    private static Map<String, Long> scheduledDays(ShadowAlarmManager alarms, long now) {
        Map<String, Long> days = new TreeMap<>();
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            assertEquals(AlarmManager.RTC_WAKEUP, a.type);
            long after = a.triggerAtTime - now;
            days.put(shadowOf(a.operation).getSavedIntent().getComponent().getShortClassName().replaceAll(".*\\.", ""),
                    after / AlarmManager.INTERVAL_DAY);
            assertTrue(after % AlarmManager.INTERVAL_DAY < 60_000); // scheduled from the moment of leaving
        }
        return days;
    }
}
