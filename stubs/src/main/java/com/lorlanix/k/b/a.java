// Stand-in for the social sign-in SDK's Twitter sign-in helper (obfuscated SDK name kept as the code calls it).
// No Twitter service exists on this host: sign-in reports an error to the listener.
package com.lorlanix.k.b;

import android.app.Activity;

import com.lorlanix.error.SocializeException;
import com.lorlanix.i.e_2;

public class a {
    public static void a(Activity activity, e_2 listener) {
        listener.a(new SocializeException("Twitter sign-in is not available"));
    }
}
