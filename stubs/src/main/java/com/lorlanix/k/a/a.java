// Stand-in for the social sign-in SDK's Facebook permission constants (obfuscated SDK name kept as the code calls it).
package com.lorlanix.k.a;

public class a {
    /** Default permissions asked for at Facebook sign-in. */
    public static final String[] a = {"publish_actions"};
}
