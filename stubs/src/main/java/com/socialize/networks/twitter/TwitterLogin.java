// Stand-in for the Socialize SDK's Twitter sign-in helper.
// No Twitter service exists on this host: sign-in reports an error to the listener.
package com.socialize.networks.twitter;

import android.app.Activity;

import com.socialize.error.SocializeException;
import com.socialize.listener.SocializeListener;

public class TwitterLogin {
    public static void login(Activity activity, SocializeListener listener) {
        listener.onError(new SocializeException("Twitter sign-in is not available"));
    }
}
