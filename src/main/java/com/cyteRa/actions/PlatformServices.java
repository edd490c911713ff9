package com.cyteRa.actions;

import com.cyteRa.enums.Keyed;

/**
 * Platform services used by the game: sharing, ads, purchases, rating and progress.
 */
public interface PlatformServices {

    /**
     * Callback interface for void operations
     */
    interface VoidCallback {
        /**
         * Completion signal with no result; showRateForPlays takes one.
         */
        void onInvoke();
    }

    /**
     * Callback interface for int values
     */
    interface IntCallback {
        /** Called with the int result */
        void onValue(int value);
    }

    /**
     * Callback interface for String values
     */
    interface StringCallback {
        void onValue(String value);
    }

    // Screenshot / Share
    void showShareDialog(String path);

    void showScreenshotToast(boolean success);

    // Ads
    void showMoreGames();

    /**
     * enable switches the AdMob view on or off; the callback is a plain Runnable, unlike the
     * callback types above.
     */
    void showADMob(boolean enable, Runnable callback);

    // In-App Purchases
    void showWantToBuyDialog(Identifiable item, Runnable callback);

    /**
     * Takes a Keyed item, while showWantToBuyDialog and isObjectBlocked take an Identifiable.
     */
    void purchaseItem(Keyed item, Runnable callback);

    boolean isObjectBlocked(Identifiable item);

    // My Cakes
    void showMyCakes();

    // Rate App
    void showRateForPlays(VoidCallback callback);

    // Progress
    void showProgress();

    void hideProgress();

    // Debug / Memory
    void printMemoryInfo();

    void incrementPlays();

    // Ad state queries
    boolean isAdMobVisible();

    int getAdsHeight();

    /**
     * Set callback to be notified with an int value when ads are loaded.
     */
    void setAdsLoadCallback(IntCallback callback);

    void showInterstitial(int mode);
}
