// Stand-in for the Socialize SDK's lifecycle entry: the activity hooks the game and the saved-donuts screen call
// when sharing is enabled. No sign-in or server: they do nothing.
package com.socialize;

import android.app.Activity;
import android.os.Bundle;

public class Socialize {
    public static void onCreate(Activity activity, Bundle savedInstanceState) { }

    public static void onPause(Activity activity) { }

    public static void onResume(Activity activity) { }

    public static void onDestroy(Activity activity) { }
}
