/*
 * Fires two reminder receivers directly with an empty Intent: TimeAlarmDay1 from this package and
 * the game's TimeAlarmDay17. For each, it checks the notification posted with id 0, the activity
 * its tap starts and the boolean it writes to the default preferences.
 */
package com.cyteRa.alarms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import org.robolectric.RuntimeEnvironment;
import com.cyteRa.AppResources;
import com.pridavik.mydonutshop.alarms.TimeAlarmDay17;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimeAlarmTest {

    /** A reminder (the framework's day 1, the game's day 17) posts a notification whose tap opens the launcher activity, and marks its day done. */
    @Test
    public void reminderPostsNotificationOpeningTheGameAndSetsItsPreference() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Each row holds the receiver, the preference key it must set and the string id of its
        // message.
        Object[][] cases = {{new TimeAlarmDay1(), "alarm_day1", AppResources.StringIds.alarm_day1_message},
                {new TimeAlarmDay17(), "alarm_day17", AppResources.StringIds.alarm_day17_message}};
        for (Object[] c : cases) {
            ((BroadcastReceiver) c[0]).onReceive(app, new Intent());

            // Both receivers post with id 0, so reading it right after each call gets that
            // receiver's notification, the later one having replaced the earlier.
            Notification n = shadowOf(nm).getNotification(0);
            assertEquals(app.getString((Integer) c[2]), shadowOf(n).getContentText().toString());
            Intent tap = shadowOf(n.contentIntent).getSavedIntent();
            // The tap opens the package's launch intent, which resolves to GameActivity.
            assertEquals("com.pridavik.mydonutshop.GameActivity", tap.getComponent().getClassName());
            // The default is false, so this passes only if the receiver wrote true.
            assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean((String) c[1], false));
        }
    }
}
