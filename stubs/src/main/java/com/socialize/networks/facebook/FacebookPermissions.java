// Stand-in for the Socialize SDK's Facebook permission constants.
package com.socialize.networks.facebook;

public class FacebookPermissions {
    /** Default permissions asked for at Facebook sign-in. */
    public static final String[] DEFAULT = {"publish_actions"};
}
