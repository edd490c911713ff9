/*
 * Base Android activity for a libGDX game: it hosts the game view and implements the game's
 * platform-service calls for ads, in-app purchases, dialogs, sharing and reminder alarms. onCreate
 * reads the subclass's game type and catalog, builds the one store handler that type selects, lays
 * out the game and banner containers and starts Chartboost before it loads the shared preferences.
 * The lifecycle callbacks forward each event to Chartboost, Flurry, Socialize, Facebook events,
 * the AdMob banner and the Amazon store. They also schedule re-engagement alarms on pause and
 * cancel them on resume. Calls from the game thread are posted to the UI thread before they touch
 * views or dialogs.
 */
package com.cyteRa;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.cyteRa.actions.Identifiable;
import com.cyteRa.actions.PlatformServices;
import com.cyteRa.activities.SavedCakesActivity;
import com.cyteRa.alarms.TimeAlarmDay1;
import com.cyteRa.alarms.TimeAlarmDay14;
import com.cyteRa.alarms.TimeAlarmDay2;
import com.cyteRa.alarms.TimeAlarmDay3;
import com.cyteRa.alarms.TimeAlarmDay5;
import com.cyteRa.alarms.TimeAlarmDay7;
import com.cyteRa.enums.GameType;
import com.cyteRa.enums.Keyed;
import com.cyteRa.shop.BasePurchase;
import com.cyteRa.shop.StoreCatalog;
import com.cyteRa.shop.amazon.AmazonShopHandler;
import com.cyteRa.shop.android.BillingManager;
import com.cyteRa.utils.ShareUtils;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;
import com.facebook.AppEventsLogger;
import com.facebook.Settings;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.socialize.Socialize;
import com.socialize.ui.dialog.ProgressDialogFactory;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class MainActivity extends AndroidApplication implements PlatformServices {

    /**
     * Root view inflated from main_layout; initView places the game view in its game_container,
     * and the banner code looks up ads_container in it.
     */
    protected View mainView;

    /**
     * Alarm service used by setOneTimeAlarm and clearOneTimeAlarm; it is assigned at the end of
     * onCreate.
     */
    protected AlarmManager am;

    /**
     * Default shared preferences, with one shared editor; both are assigned only after initView
     * and initChartboost, so code reached from those calls sees them as null.
     */
    protected SharedPreferences preferences;
    protected SharedPreferences.Editor editor;


    /**
     * Filled from initGameType in onCreate; ANDROID or AMAZON selects the store handler, and any
     * other value leaves both handlers null.
     */
    private GameType gameType;
    private StoreCatalog sku;
    /**
     * At most one of the two store handlers is non-null; every purchase and ownership method tries
     * the Android handler first, then the Amazon one, and does nothing or returns false when both
     * are null.
     */
    protected BillingManager mShopAndroidHandler;
    protected AmazonShopHandler mShopAmazonHandler;

    /**
     * Single progress dialog; non-null means showProgress has created one that hideProgress has
     * not yet cleared.
     */
    private ProgressDialog progress;

    /**
     * Whether showADMob last attached the banner; it gates repeated show and hide requests.
     */
    protected boolean adsVisible;
    protected AdView mAdView;
    /**
     * Banner height in pixels from the most recent successful load; it stays 0 until then and is
     * not reset when the banner is hidden.
     */
    protected int adsHeight = 0;

    private IntCallback adsLoadCallback;

    /**
     * Static, so all instances share it; each onCreate overwrites it from isGetSocializeEnabled,
     * and the lifecycle and share methods read it.
     */
    public static boolean getSocializeEnabled;

    /**
     * Count of consecutive no-fill retries; onAdLoaded resets it to 0.
     */
    private int adReload = 0;

    /**
     * Created during field initialization, which runs on the main thread, so Runnables posted to
     * it run on the UI thread.
     */
    protected Handler mHandler = new Handler();

    /**
     * Checked once in onCreate; when true, the app signature hash is logged through showFBKeyHesh.
     */
    protected boolean showFBKey = false;

    /**
     * Static flag that onDestroy sets back to true.
     */
    protected static boolean newStart = true;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Game type and catalog are read first because the store handler choice below depends on
        // the game type.
        gameType = initGameType();
        sku = initGameSKU();
        getSocializeEnabled = isGetSocializeEnabled();
        if (getSocializeEnabled) {
            Socialize.onCreate(this, savedInstanceState);
        }

        if(gameType==GameType.ANDROID) {
            // The billing manager gets a fresh Handler built here on the UI thread, and mHandler
            // is replaced with it.
            mHandler = new Handler();
            mShopAndroidHandler = new BillingManager(mHandler, this);
        } else if(gameType==GameType.AMAZON) {
            mShopAmazonHandler = new AmazonShopHandler(this);
        }
        // getGame is called inside initView, so the subclass must be able to build its game before
        // preferences exist.
        initView();
        initChartboost();
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = preferences.edit();
        am = (AlarmManager)this.getSystemService(Context.ALARM_SERVICE);

        // Optional logging of the signing certificate hash; it runs after preferences are loaded,
        // though it does not use them.
        if(showFBKey) showFBKeyHesh();
        // Reports the installed versionName to the Facebook SDK; a lookup failure is ignored and
        // leaves the version unset.
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            Settings.setAppVersion(packageInfo.versionName);
        } catch (NameNotFoundException e) {
        }
    }

    public void appLogPurchase(String value) {
    }

    /**
     * Supplies the libGDX game that initView hands to initializeForView during onCreate.
     */
    protected abstract BaseGame getGame();

    /**
     * Called on every onStart, after Chartboost.onStart, so the subclass can request its
     * interstitial locations.
     */
    protected abstract void cacheChartboostInterstitials();

    protected abstract boolean isGetSocializeEnabled();

    /**
     * Checked on each resume and stop to decide whether Facebook app events are activated and
     * stopped.
     */
    protected abstract boolean isFacebookTrackingEnabled();

    protected abstract StoreCatalog initGameSKU();

    protected abstract GameType initGameType();

    /**
     * Schedules six one-shot wake-up broadcasts relative to now, at 1, 2, 3, 5, 7 and 14 days;
     * each is skipped when its preference flag alarm_dayN is true. With a pause at time T, the
     * day-3 alarm fires at T + 3 * 86,400,000 ms = T + 259,200,000 ms. All six use request code 0,
     * but each Intent names a different receiver class, so the PendingIntents stay distinct
     * instead of overwriting one another.
     */
    protected void setOneTimeAlarm() {
        boolean alarmUp;
        PendingIntent pi;
        Intent in;

        alarmUp = preferences.getBoolean("alarm_day1", false);
        if(!alarmUp) {
            in = new Intent(this, TimeAlarmDay1.class);
            // The flags and target class here must match those in clearOneTimeAlarm exactly, or
            // that method will not find and cancel this alarm.
            pi = PendingIntent.getBroadcast(this, 0, in, PendingIntent.FLAG_ONE_SHOT);
            am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, pi);
        }

        alarmUp = preferences.getBoolean("alarm_day2", false);
        if(!alarmUp) {
            in = new Intent(this, TimeAlarmDay2.class);
            pi = PendingIntent.getBroadcast(this, 0, in, PendingIntent.FLAG_ONE_SHOT);
            am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY*2, pi);
        }

        alarmUp = preferences.getBoolean("alarm_day3", false);
        if(!alarmUp) {
            in = new Intent(this, TimeAlarmDay3.class);
            pi = PendingIntent.getBroadcast(this, 0, in, PendingIntent.FLAG_ONE_SHOT);
            am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY*3, pi);
        }

        alarmUp = preferences.getBoolean("alarm_day5", false);
        if(!alarmUp) {
            in = new Intent(this, TimeAlarmDay5.class);
            pi = PendingIntent.getBroadcast(this, 0, in, PendingIntent.FLAG_ONE_SHOT);
            am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY*5, pi);
        }

        alarmUp = preferences.getBoolean("alarm_day7", false);
        if(!alarmUp) {
            in = new Intent(this, TimeAlarmDay7.class);
            pi = PendingIntent.getBroadcast(this, 0, in, PendingIntent.FLAG_ONE_SHOT);
            am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY*7, pi);
        }

        alarmUp = preferences.getBoolean("alarm_day14", false);
        if(!alarmUp) {
            in = new Intent(this, TimeAlarmDay14.class);
            pi = PendingIntent.getBroadcast(this, 0, in, PendingIntent.FLAG_ONE_SHOT);
            am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY*14, pi);
        }
    }

    /**
     * Rebuilds the same six PendingIntents that setOneTimeAlarm uses (same receiver class, request
     * code 0 and flags) so AlarmManager can match and cancel any that are still pending.
     */
    protected void clearOneTimeAlarm() {
        PendingIntent piDay1, piDay2, piDay3, piDay5, piDay7, piDay14;
        Intent in;

        in = new Intent(this, TimeAlarmDay1.class);
        piDay1 = PendingIntent.getBroadcast(this, 0, in, PendingIntent.FLAG_ONE_SHOT);

        in = new Intent(this, TimeAlarmDay2.class);
        piDay2 = PendingIntent.getBroadcast(this, 0, in, PendingIntent.FLAG_ONE_SHOT);

        in = new Intent(this, TimeAlarmDay3.class);
        piDay3 = PendingIntent.getBroadcast(this, 0, in, PendingIntent.FLAG_ONE_SHOT);

        in = new Intent(this, TimeAlarmDay5.class);
        piDay5 = PendingIntent.getBroadcast(this, 0, in, PendingIntent.FLAG_ONE_SHOT);

        in = new Intent(this, TimeAlarmDay7.class);
        piDay7 = PendingIntent.getBroadcast(this, 0, in, PendingIntent.FLAG_ONE_SHOT);

        in = new Intent(this, TimeAlarmDay14.class);
        piDay14 = PendingIntent.getBroadcast(this, 0, in, PendingIntent.FLAG_ONE_SHOT);

        // Each cancel has its own try block, so a failure on one alarm is logged and the remaining
        // alarms are still cancelled.
        try {
            am.cancel(piDay1);
        } catch (Exception e) {
            Log.e(this.getString(AppResources.StringIds.log_tag), "AlarmManager update was not canceled. " + e.toString());
        }

        try {
            am.cancel(piDay2);
        } catch (Exception e) {
            Log.e(this.getString(AppResources.StringIds.log_tag), "AlarmManager update was not canceled. " + e.toString());
        }

        try {
            am.cancel(piDay3);
        } catch (Exception e) {
            Log.e(this.getString(AppResources.StringIds.log_tag), "AlarmManager update was not canceled. " + e.toString());
        }

        try {
            am.cancel(piDay5);
        } catch (Exception e) {
            Log.e(this.getString(AppResources.StringIds.log_tag), "AlarmManager update was not canceled. " + e.toString());
        }

        try {
            am.cancel(piDay7);
        } catch (Exception e) {
            Log.e(this.getString(AppResources.StringIds.log_tag), "AlarmManager update was not canceled. " + e.toString());
        }

        try {
            am.cancel(piDay14);
        } catch (Exception e) {
            Log.e(this.getString(AppResources.StringIds.log_tag), "AlarmManager update was not canceled. " + e.toString());
        }
    }

    @Override
    public void onPause() {
        // The banner is paused before the superclass pause so it stops loading while the activity
        // is in the background.
        if(mAdView!=null) mAdView.pause();
        super.onPause();
        Chartboost.onPause(this);
        if (getSocializeEnabled) {
            Socialize.onPause(this);
        }

        // Reminder alarms are set on every pause and cleared on every resume, so they exist only
        // while the game is out of the foreground and are measured from the latest pause.
        setOneTimeAlarm();

		if(mShopAmazonHandler!=null) mShopAmazonHandler.pause();
    }

    @Override
    public void onResume() {
        if(mAdView!=null) mAdView.resume();
        super.onResume();
        Chartboost.onResume(this);
        if (getSocializeEnabled) {
            Socialize.onResume(this);
        }
        if (isFacebookTrackingEnabled()) {
            // Reads the Facebook app id from resources on every resume when tracking is enabled.
            AppEventsLogger.activateApp(this, getString(AppResources.StringIds.facebook_app_id));
        }

        // Cancels the reminders scheduled by the previous onPause now that the player is back.
        clearOneTimeAlarm();

        if(mShopAmazonHandler!=null) mShopAmazonHandler.resume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The Flurry session opened here is closed in onStop with onEndSession.
        FlurryAgent.onStartSession(this, getString(AppResources.StringIds.flurry_api_key));

        Chartboost.onStart(this);

        cacheChartboostInterstitials();
        if(mShopAmazonHandler!=null) mShopAmazonHandler.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (isFacebookTrackingEnabled()) {
            AppEventsLogger.onContextStop();
        }
        FlurryAgent.onEndSession(this);
        Chartboost.onStop(this);

        if(mShopAmazonHandler!=null) mShopAmazonHandler.stop();
    }

    @Override
    protected void onDestroy() {
        // Static, so it keeps this value across activity instances.
        newStart = true;
        Chartboost.onDestroy(this);
        // The store handler chosen in onCreate is released; any exception is swallowed so that the
        // rest of the teardown still runs.
        try {
            if(mShopAndroidHandler!=null) {
                mShopAndroidHandler.dispose();
            } else if(mShopAmazonHandler!=null) {
                mShopAmazonHandler.destroy();
            }
        } catch (Exception e) {
        }
        try {
            if(getSocializeEnabled){
                Socialize.onDestroy(this);
            }
        } catch (Exception e) {
        }
        // The banner is destroyed before super.onDestroy; showADMob may have already destroyed it
        // and set it to null.
        if(mAdView!=null) mAdView.destroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Chartboost returns true when it handled the back press, such as closing an ad it is
        // showing; only otherwise is the normal back handling used.
        if (!Chartboost.onBackPressed())
            super.onBackPressed();
    }

    /**
     * Builds the fullscreen window and places the libGDX view inside main_layout's game_container,
     * stretched to fill it; the ads container is left for the banner code.
     */
    private void initView() {
        // requestWindowFeature throws if content has already been set, so this call must come
        // before setContentView; the failure is only logged.
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception e) {
            this.log("AndroidApplication", "Content already displayed, cannot request FEATURE_NO_TITLE",e);
        }
        getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
                LayoutParams.FLAG_FULLSCREEN);
        // FLAG_FORCE_NOT_FULLSCREEN is cleared so that it cannot override the fullscreen flag set
        // just above.
        getWindow().clearFlags(LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        View gameView = this.initializeForView(getGame());
        mainView = View.inflate(this, AppResources.Layouts.main_layout, null);
        ((FrameLayout) mainView.findViewById(AppResources.Ids.game_container)).addView(gameView,
                new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT));
        setContentView(mainView);
    }

    /**
     * Starts Chartboost with the app id and signature from resources and installs cbDelegate
     * before onCreate is forwarded, so the delegate receives the first events.
     */
    protected void initChartboost() {
        Chartboost.startWithAppId(this, getString(AppResources.StringIds.chartboost_app_id), getString(AppResources.StringIds.chartboost_app_signature));
        Chartboost.setLoggingLevel(CBLogging.Level.ALL);
        Chartboost.setDelegate(cbDelegate);
        Chartboost.onCreate(this);
    }

    /**
     * Chartboost callbacks: every request and display check returns true, clicks and displays are
     * counted as Flurry events, and load failures are logged.
     */
    private ChartboostDelegate cbDelegate = new ChartboostDelegate() {
        // shouldRequestInterstitial delegate implementation
        @Override
        public boolean shouldRequestInterstitial(String location) {
            return true;
        }

        // shouldDisplayInterstitial delegate implementation
        @Override
        public boolean shouldDisplayInterstitial(String location) {
            return true;
        }

        // didCacheInterstitial delegate implementation
        @Override
        public void didCacheInterstitial(String location) {
        }

        // didFailToLoadInterstitial delegate implementation
        @Override
        public void didFailToLoadInterstitial(String location,
                                              CBError.CBImpressionError error) {
            if (error != null) {
                Log.w("Chartboost Issue", error.toString());
            }
        }

        // didDismissInterstitial delegate implementation
        @Override
        public void didDismissInterstitial(String location) {
            // Caches the same location again right after dismissal, so the next show call at that
            // location has an ad ready.
            Chartboost.cacheInterstitial(location);
        }

        // didCloseInterstitial delegate implementation
        @Override
        public void didCloseInterstitial(String location) {
        }

        // didClickInterstitial delegate implementation
        @Override
        public void didClickInterstitial(String location) {
            FlurryAgent.logEvent("ClickInterstitial");
        }

        // didDisplayInterstitial delegate implementation
        @Override
        public void didDisplayInterstitial(String location) {
            FlurryAgent.logEvent("ShowInterstitial");
        }

        // shouldRequestMoreApps delegate implementation
        @Override
        public boolean shouldRequestMoreApps(String location) {
            return true;
        }

        // didCacheMoreApps delegate implementation
        @Override
        public void didCacheMoreApps(String location) {
        }

        // shouldDisplayMoreApps delegate implementation
        @Override
        public boolean shouldDisplayMoreApps(String location) {
            return true;
        }

        // didClickMoreApps delegate implementation
        @Override
        public void didClickMoreApps(String location) {
            FlurryAgent.logEvent("ClickMoreApps");
        }

        // didDisplayMoreApps delegate implementation
        @Override
        public void didDisplayMoreApps(String location) {
            FlurryAgent.logEvent("ShowMoreApps");
        }

        // didFailToRecordClick delegate implementation
        @Override
        public void didFailToRecordClick(String uri, CBError.CBClickError error) {
        }
    };

    /**
     * One place that builds every banner request, used both for the first load and for the
     * retries.
     */
    protected AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * Creates and starts loading the smart banner once; it does nothing when a banner already
     * exists or the API level is 8 or lower.
     */
    protected void initAdMob() {
        int apiVersion = Build.VERSION.SDK_INT;
        if (mAdView == null && apiVersion > 8) {
            mAdView = new AdView(this);
            mAdView.setAdUnitId(getString(AppResources.StringIds.admob_unit_id));
            mAdView.setAdSize(AdSize.SMART_BANNER);

            // The listener is set after loadAd; the load is asynchronous, so its callbacks arrive
            // later.
            mAdView.loadAd(createAdRequest());

            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    // Only no-fill errors are retried, up to three times in a row: adReload goes
                    // 0→1, 1→2 and 2→3 on the retries, and on the next failure 3 <= 2 is false, so
                    // the load stops after four attempts in all.
                    if (errorCode == AdRequest.ERROR_CODE_NO_FILL && adReload <= 2) {
                        adReload++;
                        // The banner may have been destroyed and set to null by showADMob before
                        // this callback arrives.
                        if (mAdView != null) {
                            mAdView.loadAd(createAdRequest());
                        }
                    }
                }

                @Override
                public void onAdLeftApplication() {
                    FlurryAgent.logEvent("ClickAdMob");
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adReload = 0;
                    // Height is read from the laid-out view when the load completes, and the same
                    // value is passed to adsLoadCallback below.
                    adsHeight = (mAdView != null) ? mAdView.getHeight() : 0;

                    if (mAdView != null) {
                        FrameLayout.LayoutParams newAdMobParams = new FrameLayout.LayoutParams(
                                LayoutParams.MATCH_PARENT,
                                LayoutParams.WRAP_CONTENT);
                        newAdMobParams.gravity = Gravity.CENTER_HORIZONTAL;
                        mAdView.setLayoutParams(newAdMobParams);

                        FrameLayout adsContainer = (FrameLayout) mainView
                                .findViewById(AppResources.Ids.ads_container);
                        if (adsContainer != null) {
                            // Container children are removed before the banner is added, because a
                            // View cannot be added while it still has a parent.
                            adsContainer.removeAllViews();
                            adsContainer.addView(mAdView, newAdMobParams);
                        }
                    }
                    if (adsLoadCallback != null) {
                        adsLoadCallback.onValue(adsHeight);
                    }
                }
            });
        }
    }

    @Override
    public void showADMob(boolean show, final Runnable callback) {
        if (isAdMobVisible()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (show && !adsVisible) {
                        // initAdMob returns early when a banner already exists, so the existing
                        // view is reused and moved into the container here.
                        initAdMob();
                        if (mAdView != null) {
                            FrameLayout.LayoutParams newAdMobParams = new FrameLayout.LayoutParams(
                                    LayoutParams.MATCH_PARENT,
                                    LayoutParams.WRAP_CONTENT);
                            newAdMobParams.gravity = Gravity.CENTER_HORIZONTAL;
                            mAdView.setLayoutParams(newAdMobParams);

                            FrameLayout adsContainer = (FrameLayout) mainView
                                    .findViewById(AppResources.Ids.ads_container);
                            if (adsContainer != null) {
                                adsContainer.removeAllViews();
                                adsContainer.addView(mAdView, newAdMobParams);
                            }
                        }
                        // Set even when the banner could not be created (API level 8 or lower), so
                        // later show calls do nothing until a hide.
                        adsVisible = true;
                    } else if (!show && adsVisible) {
                        // On hide the banner is destroyed and set to null, so the next show builds
                        // and loads a new one through initAdMob.
                        FrameLayout adsContainer = (FrameLayout) findViewById(AppResources.Ids.ads_container);
                        if (adsContainer != null) {
                            adsContainer.removeAllViews();
                            if (mAdView != null) mAdView.destroy();
                            mAdView = null;
                        }
                        adsVisible = false;
                    }
                    if (callback != null) {
                        callback.run();
                    }
                }
            });
        } else {
            // Ads are not allowed, normally because everything is unlocked, so any banner on
            // screen is removed.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adsVisible) {
                        FrameLayout adsContainer = (FrameLayout) findViewById(AppResources.Ids.ads_container);
                        if (adsContainer != null) {
                            adsContainer.removeAllViews();
                            if (mAdView != null) mAdView.destroy();
                            mAdView = null;
                        }
                        adsVisible = false;
                    }
                    if (callback != null) {
                        callback.run();
                    }
                }
            });
        }
    }


    @Override
    public void purchaseItem(final Keyed item, final Runnable callback) {
        if(mShopAndroidHandler!=null) {
            mShopAndroidHandler.purchase(item, callback);
        } else if(mShopAmazonHandler!=null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mShopAmazonHandler.purchase(item);
                    } catch (Exception e) {
                        Toast.makeText(MainActivity.this, getString(AppResources.StringIds.purchase_error), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }


    @Override
    public void showInterstitial(int rate) {
    }

    @Override
    public void showMoreGames() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Opens the Chartboost more-apps page for the "Main Menu" location.
                Chartboost.showMoreApps("Main Menu");
            }
        });
    }

    @Override
    public void showMyCakes() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The game type goes into the Intent as a Serializable enum extra, keyed
                // "gameType".
                Intent myCakes = new Intent(MainActivity.this, SavedCakesActivity.class);
                myCakes.putExtra("gameType", gameType);
                startActivity(myCakes);
            }
        });
    }

    @Override
    public void incrementPlays() {
        int playsCount = preferences.getInt("plays_count", 0);
        editor.putInt("plays_count", ++playsCount);
        editor.putBoolean("show_rate_plays", true);
        editor.commit();
    }


    /**
     * Shows the custom rate dialog on the UI thread unless the unlock-all purchase is owned. Rate
     * turns off future prompts, records the rating in show_unlock_cheese and runs onRateComplete.
     * Never only turns off prompts, and Later only closes the dialog.
     */
    public void showRateApp(final VoidCallback onRateComplete) {
        if (!isAllOwned()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final Dialog dialog = new Dialog(MainActivity.this,
                            AppResources.Styles.dialog_theme);
                    dialog.setContentView(AppResources.Layouts.rate_dialog);

                    ((TextView) dialog
                            .findViewById(AppResources.Ids.rate_button))
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // show_rate false stops showRateForPlays for good;
                                    // show_unlock_cheese is the flag isRateCompleted reports.
                                    editor.putBoolean("show_rate", false);
                                    editor.putBoolean("show_unlock_cheese", true);
                                    editor.commit();
                                    String url = null;
                                    Intent intent = null;
                                    if (url != null) {
                                        try {
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                                                    | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                                            startActivity(intent);
                                        } catch (ActivityNotFoundException e) {
                                            Toast.makeText(MainActivity.this,
                                                    e.toString(),
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                    // onRateComplete runs only from the rate button, not from
                                    // Never or Later.
                                    if (onRateComplete != null) {
                                        onRateComplete.onInvoke();
                                    }
                                    dialog.dismiss();
                                }
                            });
                    ((TextView) dialog.findViewById(AppResources.Ids.never_button))
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    editor.putBoolean("show_rate", false);
                                    editor.commit();
                                    dialog.dismiss();
                                }
                            });
                    ((TextView) dialog.findViewById(AppResources.Ids.later_button))
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                    try {
                        // The dialog is not shown on a finishing activity; any exception from show
                        // is swallowed.
                        if (!isFinishing()) {
                            dialog.show();
                        }
                    } catch (Exception e) {

                    }
                }
            });
        }
    }

    @Override
    public void showRateForPlays(VoidCallback onComplete) {
        int playsCount = preferences.getInt("plays_count", 0);
        boolean showRate = preferences.getBoolean("show_rate", true);
        boolean show = preferences.getBoolean("show_rate_plays", true);
        if ((playsCount % 3 == 0) && showRate && show) {
            editor.putBoolean("show_rate_plays", false);
            editor.commit();
            showRateApp(onComplete);
        }
    }

    public boolean getFreeCakes() {
        return false;
    }

    /**
     * Uses a default length limit of 50 characters.
     */
    public void addMessage(String message, final StringCallback callback) {
        addMessage(message, 50, callback);
    }

    /**
     * Shows a text-entry dialog prefilled with text and limited to maxLength characters by a
     * LengthFilter; OK passes the entered string to callback, and Cancel closes the dialog without
     * calling it. text must not be null, since its length is used for the cursor position.
     */
    public void addMessage(final String text, final int maxLength, final StringCallback callback) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder alert = new AlertDialog.Builder(
                        MainActivity.this);

                alert.setTitle(getString(AppResources.StringIds.add_message_title));

                final EditText input = new EditText(MainActivity.this);
                input.setText(text);
                InputFilter[] FilterArray = new InputFilter[1];
                FilterArray[0] = new InputFilter.LengthFilter(maxLength);
                input.setFilters(FilterArray);
                // Puts the cursor after the prefilled text.
                input.setSelection(text.length());
                alert.setView(input);

                alert.setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                String value = input.getEditableText()
                                        .toString();
                                callback.onValue(value);
                            }
                        });

                alert.setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alertDialog = alert.create();
                try {
                    if (!isFinishing()) {
                        alertDialog.show();
                    }
                } catch (Exception e) {

                }
            }
        });
    }


    /**
     * Posted through mHandler instead of runOnUiThread; it shows a message with a neutral button
     * that only dismisses and a negative button with no listener, which also just closes the
     * dialog.
     */
    public void showWantToBuyBackgroundsDialog() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setMessage(getString(AppResources.StringIds.want_to_buy_backgrounds));
                builder.setNeutralButton(getString(AppResources.StringIds.dialog_neutral), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(getString(AppResources.StringIds.dialog_negative), null);
                builder.create().show();
            }
        });
    }

    @Override
    public void showWantToBuyDialog(final Identifiable identifiable, final Runnable onPurchased) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Dialog dialog = new Dialog(MainActivity.this,
                        AppResources.Styles.dialog_theme);
                dialog.setContentView(AppResources.Layouts.want_to_buy_dialog);

                ((TextView) dialog.findViewById(AppResources.Ids.buy_all_button))
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                purchaseAll(onPurchased);
                                dialog.dismiss();
                            }
                        });

                TextView message = ((TextView) dialog.findViewById(AppResources.Ids.message_text));

                // Ids 0 and 1 choose the message text and let a tap on it close the dialog; any
                // other id keeps the layout's default text and no tap handler.
                switch (identifiable.getId()) {
                    case 0:
                        message.setText(getString(AppResources.StringIds.want_to_buy_first));
                        message.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        break;
                    case 1:
                        message.setText(getString(AppResources.StringIds.want_to_buy_second));
                        message.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        break;
                }

                ((TextView) dialog.findViewById(AppResources.Ids.close_button))
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                try {
                    if (!isFinishing()) {
                        dialog.show();
                    }
                } catch (Exception e) {

                }
            }
        });

    }


    @Override
    public void showShareDialog(final String subject) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Sharing goes through ShareUtils only when the static Socialize flag is set;
                // otherwise a toast is shown.
                if (getSocializeEnabled) {
                    ShareUtils.share(MainActivity.this, subject);
                } else {
                    Toast.makeText(MainActivity.this, "Sharing not enabled", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void showScreenshotToast(final boolean show) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // show selects the saved or the failed screenshot message.
                Toast.makeText(MainActivity.this, getString(show ? AppResources.StringIds.screenshot_saved
                        : AppResources.StringIds.screenshot_failed), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void showProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only one dialog is created; calls while one exists do nothing. It cannot be
                // cancelled by the user, so only hideProgress closes it.
                if (progress == null) {
                    progress = ProgressDialogFactory.create(MainActivity.this);
                    progress.setCancelable(false);
                    try {
                        if (!isFinishing()) {
                            progress.show();
                        }
                    } catch (Exception e) {

                    }
                }
            }
        });
    }

    @Override
    public void hideProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clearing the field lets the next showProgress create a new dialog; it is cleared
                // even when the dialog was never shown because the activity was finishing.
                if (progress != null) {
                    if (progress.isShowing()) {
                        progress.dismiss();
                    }
                    progress = null;
                }
            }
        });
    }

    @Override
    public void printMemoryInfo() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(gameType==GameType.AMAZON) {
            super.onActivityResult(requestCode, resultCode, data);
        } else if(mShopAndroidHandler!=null) {
            if (!mShopAndroidHandler.handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Same routing as purchaseItem, fixed to the unlock-all product.
     */
    public void purchaseAll(final Runnable callback) {
        if(mShopAndroidHandler!=null) {
            mShopAndroidHandler.purchase(BasePurchase.UNLOCK_ALL, callback);
        } else if(mShopAmazonHandler!=null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mShopAmazonHandler.purchase(BasePurchase.UNLOCK_ALL);
                    } catch (Exception e) {
                        Toast.makeText(MainActivity.this, getString(AppResources.StringIds.purchase_error), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }


    public void showOkMessage() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setMessage(getString(AppResources.StringIds.ok_message));

                // A null listener still closes the dialog when OK is tapped.
                builder.setNeutralButton("OK", null);
                builder.create().show();
            }
        });
    }


    /**
     * Whether the unlock-all product is owned according to the active store handler; false when
     * neither handler exists.
     */
    public boolean isAllOwned() {
        if(mShopAndroidHandler!=null) {
            return mShopAndroidHandler.isOwned(BasePurchase.UNLOCK_ALL);
        } else if(mShopAmazonHandler!=null) {
            return mShopAmazonHandler.isOwned(BasePurchase.UNLOCK_ALL);
        }
        return false;
    }

    /**
     * True once the player has tapped rate in the rate dialog.
     */
    public boolean isRateCompleted() {
        return preferences.getBoolean("show_unlock_cheese", false);
    }

    public GameType getGameType() {
        return gameType;
    }


    /**
     * The stored callback receives the banner height after every successful banner load.
     */
    @Override
    public void setAdsLoadCallback(IntCallback callback) {
        this.adsLoadCallback = callback;
    }

    @Override
    public int getAdsHeight() {
        return adsHeight;
    }


    

    /**
     * Shows the package name in a toast and logs the Base64 SHA digest of each signing
     * certificate; lookup or digest failures are ignored.
     */
    @SuppressLint("NewApi")
	private void showFBKeyHesh() {
        try {
            Toast.makeText(this, getPackageName(), Toast.LENGTH_LONG).show();

            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            Log.i("INFO", info.toString());
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (NameNotFoundException e) {
        } catch (NoSuchAlgorithmException e) {
        }
    }

    /**
     * Ads are allowed exactly as long as the unlock-all product is not owned.
     */
    @Override
    public boolean isAdMobVisible() {
        return !isAllOwned();
    }


    public StoreCatalog getSKU() {
        return sku;
    }


    /**
     * Ownership of any catalog item, routed like isAllOwned; false when no store handler exists.
     */
    public boolean isPurchaseOwned(Keyed item) {
        if(mShopAndroidHandler!=null) {
            return mShopAndroidHandler.isOwned(item);
        } else if(mShopAmazonHandler!=null) {
            return mShopAmazonHandler.isOwned(item);
        }
        return false;
    }


}
