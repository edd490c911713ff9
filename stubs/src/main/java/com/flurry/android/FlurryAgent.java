// Stand-in for the Flurry analytics SDK (com.flurry.android.FlurryAgent): no server; each call is logged and
// nothing is kept or sent.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
    private FlurryAgent() { }

    public static void onStartSession(Context context, String apiKey) { Log.d("FlurryAgent", "session start"); }

    public static void onEndSession(Context context) { Log.d("FlurryAgent", "session end"); }

    public static void logEvent(String eventId) { Log.d("FlurryAgent", eventId); }

    public static void logEvent(String eventId, Map<String, String> parameters) { Log.d("FlurryAgent", eventId + " " + parameters); }
}
