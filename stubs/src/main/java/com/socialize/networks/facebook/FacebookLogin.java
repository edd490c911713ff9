// Stand-in for the Socialize SDK's Facebook sign-in helper.
// No Facebook service exists on this host: nobody is ever signed in, and every sign-in or permission
// request reports an error to the listener.
package com.socialize.networks.facebook;

import android.app.Activity;

import com.socialize.error.SocializeException;
import com.socialize.listener.SocializeListener;

public class FacebookLogin {
    /** Whether the user is signed in with the given permissions: never here. */
    public static boolean isLoggedIn(Activity activity, String[] permissions) {
        return false;
    }

    /** Sign-in: fails, the listener gets the error. */
    public static void login(Activity activity, SocializeListener listener, String[] permissions) {
        listener.onError(new SocializeException("Facebook sign-in is not available"));
    }

    /** Permission request: fails, the listener gets the error. */
    public static void requestPermissions(Activity activity, SocializeListener listener, String[] permissions) {
        listener.onError(new SocializeException("Facebook permissions are not available"));
    }
}
