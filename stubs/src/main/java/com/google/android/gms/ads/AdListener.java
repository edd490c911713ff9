// Stand-in for Google Mobile Ads' listener (com.google.android.gms.ads.AdListener): the callbacks the game
// overrides, empty by default.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() { }
    public void onAdFailedToLoad(int errorCode) { }
    public void onAdLeftApplication() { }
    public void onAdOpened() { }
    public void onAdLoaded() { }
}
