// Stand-in for the Socialize SDK's lifecycle entry under its obfuscated name com.lorlanix.f_2 (kept as the code
// calls it; the same hooks as Socialize: a(Activity, Bundle) create, a pause, b resume, c destroy). They do nothing.
package com.lorlanix;

import android.app.Activity;
import android.os.Bundle;

public class f_2 {
    public static void a(Activity activity, Bundle savedInstanceState) { }

    public static void a(Activity activity) { }

    public static void b(Activity activity) { }

    public static void c(Activity activity) { }
}
