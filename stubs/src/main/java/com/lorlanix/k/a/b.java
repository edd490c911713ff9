// Stand-in for the social sign-in SDK's Facebook sign-in helper (obfuscated SDK name kept as the code calls it).
// No Facebook service exists on this host: nobody is ever signed in, and every sign-in or permission
// request reports an error to the listener.
package com.lorlanix.k.a;

import android.app.Activity;

import com.lorlanix.error.SocializeException;
import com.lorlanix.i.e_2;

public class b {
    /** Whether the user is signed in with the given permissions: never here. */
    public static boolean a(Activity activity, String[] permissions) {
        return false;
    }

    /** Sign-in: fails, the listener gets the error. */
    public static void a(Activity activity, e_2 listener, String[] permissions) {
        listener.a(new SocializeException("Facebook sign-in is not available"));
    }

    /** Permission request: fails, the listener gets the error. */
    public static void b(Activity activity, e_2 listener, String[] permissions) {
        listener.a(new SocializeException("Facebook permissions are not available"));
    }
}
