// Stand-in for Google Mobile Ads' banner size (com.google.android.gms.ads.AdSize): only the smart banner the game asks for.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() { }
}
