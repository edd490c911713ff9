package com.pridavik.mydonutshop.alarms;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.cyteRa.AppResources;

/**
 * Posts the day-30 reminder notification and records in the default preferences that it has fired.
 */
public class TimeAlarmDay30 extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
            NotificationCompat.Builder mBuilder =
            new NotificationCompat.Builder(context)
            .setSmallIcon(AppResources.DrawableIds.icon)
            .setContentTitle(context.getString(AppResources.StringIds.notification_title))
            .setContentText(context.getString(AppResources.StringIds.alarm_day30_message));

            // Set the intent that will fire when the user taps the notification
            Intent appIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // CLEAR_TOP with SINGLE_TOP brings an existing launch activity forward instead of
            // stacking a new copy.
            appIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Request code 0 and notification id 0 are shared by every day alarm, so a later
            // reminder replaces one still shown.
            PendingIntent intentSelected = PendingIntent.getActivity(context, 0, appIntent, 0);
            mBuilder.setContentIntent(intentSelected);
            mBuilder.setAutoCancel(true);

            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(0, mBuilder.build());

            // commit writes synchronously, so "alarm_day30" is stored before onReceive returns.
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putBoolean("alarm_day30", true);
            editor.commit();
    }
}
