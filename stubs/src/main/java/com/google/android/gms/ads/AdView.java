// Stand-in for Google Mobile Ads' banner view (com.google.android.gms.ads.AdView). Nothing is fetched or drawn:
// loadAd answers later on the main thread, as the SDK does, with onAdLoaded, the view then having the smart
// banner height (32, 50 or 90 dp by screen height).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

public class AdView extends View {
    private AdListener listener;
    private int bannerHeight;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) { }

    public void setAdSize(AdSize adSize) { }

    public void setAdListener(AdListener adListener) { listener = adListener; }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                DisplayMetrics dm = getResources().getDisplayMetrics();
                float dp = dm.heightPixels / dm.density;
                bannerHeight = Math.round((dp <= 400 ? 32 : dp <= 720 ? 50 : 90) * dm.density);
                layout(getLeft(), getTop(), getRight(), getTop() + bannerHeight);
                if (listener != null) listener.onAdLoaded();
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), bannerHeight);
    }

    public void pause() { }

    public void resume() { }

    public void destroy() { }
}
