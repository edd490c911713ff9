// Stand-in for the Chartboost ad SDK (com.chartboost.sdk.Chartboost). No ads are fetched or drawn: caching and
// showing only call the delegate back as the SDK would (request -> cache, display, then close and dismiss, as
// nothing is on screen for the user to click), so the game's ad flow runs. Each display prints one line.
package com.chartboost.sdk;

import android.app.Activity;

import com.chartboost.sdk.Libraries.CBLogging;

import java.util.HashSet;
import java.util.Set;

public class Chartboost {
    private static ChartboostDelegate delegate = new ChartboostDelegate() { };
    private static final Set<String> interstitials = new HashSet<String>();
    private static final Set<String> moreApps = new HashSet<String>();

    public static void startWithAppId(Activity activity, String appId, String appSignature) { }
    public static void setLoggingLevel(CBLogging.Level level) { }
    public static void setDelegate(ChartboostDelegate d) { delegate = d; }

    public static void onCreate(Activity activity) { }
    public static void onStart(Activity activity) { }
    public static void onResume(Activity activity) { }
    public static void onPause(Activity activity) { }
    public static void onStop(Activity activity) { }
    public static void onDestroy(Activity activity) { }

    /** Nothing is ever on screen, so back is never taken. */
    public static boolean onBackPressed() { return false; }

    public static boolean hasInterstitial(String location) { return interstitials.contains(location); }

    public static void cacheInterstitial(String location) {
        if (delegate.shouldRequestInterstitial(location)) {
            interstitials.add(location);
            delegate.didCacheInterstitial(location);
        }
    }

    /** Shows the cached impression (requesting one first when none is cached); showing uses it up. */
    public static void showInterstitial(String location) {
        if (!hasInterstitial(location)) cacheInterstitial(location);
        if (interstitials.remove(location) && delegate.shouldDisplayInterstitial(location)) {
            System.out.println("interstitial: " + location);
            delegate.didDisplayInterstitial(location);
            delegate.didCloseInterstitial(location);
            delegate.didDismissInterstitial(location);
        }
    }

    public static boolean hasMoreApps(String location) { return moreApps.contains(location); }

    public static void cacheMoreApps(String location) {
        if (delegate.shouldRequestMoreApps(location)) {
            moreApps.add(location);
            delegate.didCacheMoreApps(location);
        }
    }

    public static void showMoreApps(String location) {
        if (!hasMoreApps(location)) cacheMoreApps(location);
        if (moreApps.remove(location) && delegate.shouldDisplayMoreApps(location)) {
            System.out.println("more apps: " + location);
            delegate.didDisplayMoreApps(location);
        }
    }
}
