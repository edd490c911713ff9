// Stand-in for the Chartboost SDK's delegate (com.chartboost.sdk.ChartboostDelegate): the callbacks the game
// overrides, each with a default (allow every request and display, ignore the rest).
package com.chartboost.sdk;

import com.chartboost.sdk.Model.CBError;

public abstract class ChartboostDelegate {
    public boolean shouldRequestInterstitial(String location) { return true; }
    public boolean shouldDisplayInterstitial(String location) { return true; }
    public void didCacheInterstitial(String location) { }
    public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) { }
    public void didDismissInterstitial(String location) { }
    public void didCloseInterstitial(String location) { }
    public void didClickInterstitial(String location) { }
    public void didDisplayInterstitial(String location) { }
    public boolean shouldRequestMoreApps(String location) { return true; }
    public void didCacheMoreApps(String location) { }
    public boolean shouldDisplayMoreApps(String location) { return true; }
    public void didClickMoreApps(String location) { }
    public void didDisplayMoreApps(String location) { }
    public void didFailToRecordClick(String uri, CBError.CBClickError error) { }
}
