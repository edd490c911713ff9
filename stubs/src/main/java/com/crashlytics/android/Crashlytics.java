// Stand-in for the Crashlytics crash reporter (com.crashlytics.android.Crashlytics): no server; start is
// logged and nothing is collected.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

public final class Crashlytics {
    private Crashlytics() { }

    public static void start(Context context) { Log.d("Crashlytics", "start"); }
}
