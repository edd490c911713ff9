// Stand-in for the Socialize SDK's lifecycle entry (obfuscated name com.lorlanix.Socialize, kept as the code
// calls it): the activity hooks the game calls when sharing is enabled. No sign-in or server: they do nothing.
package com.lorlanix;

import android.app.Activity;
import android.os.Bundle;

public class Socialize {
    public static void onCreate(Activity activity, Bundle savedInstanceState) { }

    public static void onPause(Activity activity) { }

    public static void onResume(Activity activity) { }

    public static void onDestroy(Activity activity) { }
}
