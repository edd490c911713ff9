// Stand-in for Google Mobile Ads' request (com.google.android.gms.ads.AdRequest): the builder calls and the
// no-fill error code the game checks. The request carries nothing, since nothing is fetched.
package com.google.android.gms.ads;

public final class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() { }

    public static final class Builder {
        public Builder tagForChildDirectedTreatment(boolean childDirected) { return this; }

        public AdRequest build() { return new AdRequest(); }
    }
}
