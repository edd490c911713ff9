/*
 * Wires one donut game into a shared game activity base class: it supplies the game, store catalog
 * and platform type, and adds crash logging, Chartboost ads, rating and purchase dialogs, and
 * reminder alarms. Ownership of the three unlock purchases drives most decisions; the fillings and
 * decorations checks each count the all-items unlock as well. Those checks decide whether content
 * is blocked, whether interstitials appear and whether a purchase goes to the store at all. Dialog
 * and ad code is posted to the UI thread, and the rating and alarm flags live in the preferences
 * and editor the base class shares.
 */
package com.pridavik.mydonutshop;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cyteRa.BaseGame;
import com.cyteRa.MainActivity;
import com.cyteRa.actions.Identifiable;
import com.cyteRa.actions.PlatformServices;
import com.cyteRa.enums.GameType;
import com.cyteRa.enums.Keyed;
import com.cyteRa.shop.StoreCatalog;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;
import com.crashlytics.android.Crashlytics;
import com.facebook.AppEventsConstants;
import com.facebook.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdRequest;
import com.pridavik.mydonutshop.alarms.TimeAlarmDay17;
import com.pridavik.mydonutshop.alarms.TimeAlarmDay21;
import com.pridavik.mydonutshop.alarms.TimeAlarmDay30;
import com.pridavik.mydonutshop.callbacks.DonutActionResolver;
import com.pridavik.mydonutshop.enums.DonutBlockTypes;
import com.pridavik.mydonutshop.enums.DonutPurchase;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Locale;

public class GameActivity extends MainActivity implements DonutActionResolver {
	/**
	 * Static, so it lasts for the whole process rather than one activity instance, and the first
	 * home-screen interstitial request in each process is skipped.
	 */
	private static boolean firstRun = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Crashlytics.start runs after the base class has finished its own setup.
		super.onCreate(savedInstanceState);	
		
		//IMPORTANT: Enables crash logging
		Crashlytics.start(this);
    }
	
	@Override
	public void onStart()
	{
		super.onStart();
	}
	
	@Override
	public void onStop()
	{
		super.onStop();		
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected BaseGame getGame() {
		// The base class takes the game instance from here, bound to this activity.
		return new DonutShopGame(this);
	}

	@Override
	protected GameType initGameType() {
		return BuildConfig.GAME_TYPE;
	}
	
	@Override
	protected StoreCatalog initGameSKU() {
		// The store catalog is built from this activity, like the game.
		return new DonutSKU(this);
	}

	@Override
	protected boolean isGetSocializeEnabled() {
		return false;
	}

	@Override
	protected boolean isFacebookTrackingEnabled() {
		return false;
	}

	@Override
	protected void cacheChartboostInterstitials() {
		// Only locations not already cached are requested; these names must match the ones passed
		// to Chartboost.showInterstitial in showInterstitial.
		if (!Chartboost.hasInterstitial("Home Screen")) {
			Chartboost.cacheInterstitial("Home Screen");
		}
		if (!Chartboost.hasInterstitial("Fryer Screen")) {
			Chartboost.cacheInterstitial("Fryer Screen");
		}
		if (!Chartboost.hasInterstitial("Final Screen")) {
			Chartboost.cacheInterstitial("Final Screen");
		}
		if (!Chartboost.hasInterstitial("Serve It Screen")) {
			Chartboost.cacheInterstitial("Serve It Screen");
		}
		// The more-apps page is cached under its own location, apart from the interstitials.
		if (!Chartboost.hasMoreApps("Main Menu")) {
			Chartboost.cacheMoreApps("Main Menu");
		}
	}

	@Override
	public void postScoreToLeaderboard(int score) {

	}

	@Override
	public void showRateApp(final PlatformServices.VoidCallback callback) {
		
		runOnUiThread(new Runnable()
		{
			
			public void run() 
			{
				// The dialog is built inside the runnable, so its views are created on the UI
				// thread.
				final Dialog dialog = new Dialog(GameActivity.this, R.style.Theme_CustomDialog);
				dialog.setContentView(R.layout.rate_dialog);

				TextView yesText = (TextView) dialog.findViewById(R.id.yes);
				yesText.setOnClickListener(new View.OnClickListener() 
				{			
					public void onClick(View v) 
					{
						// The flags are committed before the store opens, so a tap on yes stops
						// later prompts even if no store app is found.
						editor.putBoolean("show_rate", false);
						editor.putBoolean("show_unlock_cheese", true);
						editor.commit();
						
						String url = "";
						String name = getPackageName();
						try 
						{
							Intent intent = null;
							
							// Only the Android and Amazon builds get a store intent; for any other
							// type nothing opens, but the callback below still runs.
							if(BuildConfig.GAME_TYPE == GameType.ANDROID)
							{
								intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + name));
							} 
							else if(BuildConfig.GAME_TYPE == GameType.AMAZON)
							{
								url = "http://www.amazon.com/gp/mas/dl/android?p=" + name;
								intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							}
							
							if(intent != null)
							{
								// These flags keep the store page out of this task's back stack.
								intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
								startActivity(intent);
							}
						} 
						catch (ActivityNotFoundException anfe) 
						{
							// A missing store app shows the exception text as a toast; the
							// callback and dismiss below still run.
							Toast.makeText(GameActivity.this, anfe.toString(), Toast.LENGTH_SHORT).show();
						}
						
						if (callback != null)
						{
							callback.onInvoke();
						}
						
						dialog.dismiss();	
					}
				});
				TextView noText = (TextView) dialog.findViewById(R.id.no);
				noText.setOnClickListener(new View.OnClickListener() {			
					public void onClick(View v) 
				    {
						// No clears the prompt flag without running the callback; later (below)
						// leaves the flags, so the prompt can come again.
						editor.putBoolean("show_rate", false);
						editor.commit();
						dialog.dismiss();
					}
				});
				
				TextView cancelText = (TextView) dialog.findViewById(R.id.later);
				cancelText.setOnClickListener(new View.OnClickListener() 
				{
					public void onClick(View v) 
					{
						dialog.dismiss();
					}
				});
				try 
				{
					// The dialog is not shown on a finishing activity, and any exception from show
					// is swallowed.
					if (!isFinishing())
					{
						dialog.show();			
					}
				} 
				catch (Exception e) 
				{
					// give up		
				}
			}
		});
	}
	
	@Override
	public void showRateForPlays(PlatformServices.VoidCallback callback) 
	{
		// The play counter defaults to 0, and 0 % 3 is 0, so a first check with all flags at their
		// defaults passes.
		int playCount = preferences.getInt("plays_count", 0);
		boolean showRate = preferences.getBoolean("show_rate", true);
		boolean showRatePlays = preferences.getBoolean("show_rate_plays", true);
		
		//stop showing message for amazon
		if(BuildConfig.GAME_TYPE == GameType.AMAZON)
			showRate = false;
		
	    // Prompts only on multiples of three, for example plays 3 or 6 but not 4 (4 % 3 = 1), and
	    // show_rate_plays is cleared first, so this path prompts at most once while that flag
	    // stays false.
	    if (playCount % 3 == 0 && showRate && showRatePlays) 
    	{			
			editor.putBoolean("show_rate_plays", false);
			editor.commit();
						
			showRateApp(callback);
		}
	}

	@Override
	public void showLeaderBoard() {
	}

	@Override
	public boolean isObjectBlocked(Identifiable object) {
		// Only decorations and fillings can be blocked; every other object returns false.
		boolean result = true;
		if (object == DonutBlockTypes.DECORATIONS)
		{
			result = isGlazesOwned() ? false : true;
		} 
		else if (object == DonutBlockTypes.FILLINGS)
		{
			result = isFillingsOwned() ? false : true;
		} 
		else 
		{
			result = false;
		}
		return result;
	}

	@Override
	public void appLogPurchase(String sku) 
	{
		// Nothing is logged unless isFacebookTrackingEnabled returns true.
		if (isFacebookTrackingEnabled()) 
		{
			double purchasePrice = 0;
			// An unmatched sku keeps a price of 0 and is still logged.
			switch (sku) 
			{
				case "com.pridavik.mydonutshop.unlock.all":
					purchasePrice = 1.99;
					break;
				case "com.pridavik.mydonutshop.unlock.flavors":
					purchasePrice = 0.99;
					break;
				case "com.pridavik.mydonutshop.unlock.decorations":
					purchasePrice = 0.99;
					break;
			}
			Bundle parameters = new Bundle();
			// The content type is the last dot segment, so "com.pridavik.mydonutshop.unlock.all"
			// gives "all". A sku with no dot is used whole.
			String contentType = sku.substring(sku.lastIndexOf(".") + 1);
			parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, contentType);
			AppEventsLogger logger = AppEventsLogger.newLogger(this, getString(R.string.facebook_id));
			// Prices are logged in US dollars, whatever the device locale.
			logger.logPurchase(BigDecimal.valueOf(purchasePrice), Currency.getInstance(Locale.US), parameters);
		}
	}

	@Override
	public void showWantToBuyDialog(final Identifiable object, final Runnable callback)
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final Dialog dialog = new Dialog(GameActivity.this, R.style.Theme_CustomDialog);
				dialog.setContentView(R.layout.buy_item_dialog);
				// The label and purchase item are set only for decorations or fillings; buy-all is
				// wired the same way for every object.
				String buyTypeText = null;
				Keyed purchaseItem = null;

				TextView buyAllText = (TextView) dialog.findViewById(R.id.buyAll);
				buyAllText.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						purchaseItem(DonutPurchase.UNLOCK_ALL_ITEMS, callback);
						dialog.dismiss();
					}
				});

				if (object == DonutBlockTypes.DECORATIONS) {
					buyTypeText = getString(R.string.buy_decorations);
					purchaseItem = DonutPurchase.UNLOCK_DECORATIONS;
				} else if (object == DonutBlockTypes.FILLINGS) {
					buyTypeText = getString(R.string.buy_fillings);
					purchaseItem = DonutPurchase.UNLOCK_FILLINGS;
				}
				TextView purchaseItemText = (TextView) dialog.findViewById(R.id.buyType);
				purchaseItemText.setText(buyTypeText);

				// The lambda needs a final copy, because purchaseItem is reassigned above.
				final Keyed finalPurchaseItem = purchaseItem;
				purchaseItemText.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						purchaseItem(finalPurchaseItem, callback);
						dialog.dismiss();
					}
				});

				TextView notNowText = (TextView) dialog.findViewById(R.id.buyNotNow);
				notNowText.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				try {
					if (!isFinishing()) {
						dialog.show();
					}
				} catch (Exception e) {
					// give up
				}
			}
		});

	}

	@Override
	protected void initChartboost()
	{
		// Chartboost is started with the app id and signature before the delegate is set and
		// onCreate is forwarded.
		Chartboost.startWithAppId(this, getString(R.string.chartboost_id),
				getString(R.string.chartboost_signature));
		Chartboost.setLoggingLevel(CBLogging.Level.ALL);
		// The delegate passes each interstitial and more-apps click or display on to Flurry as a
		// named event, after the default handling.
		Chartboost.setDelegate(new ChartboostDelegate() {
			@Override
			public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
				super.didFailToLoadInterstitial(location, error);
			}

			@Override
			public void didClickInterstitial(String location)
			{
				super.didClickInterstitial(location);
				FlurryAgent.logEvent("ClickInterstitial");
			}

			@Override
			public void didDisplayInterstitial(String location)
			{
				super.didDisplayInterstitial(location);
				FlurryAgent.logEvent("ShowInterstitial");
			}

			@Override
			public void didClickMoreApps(String location)
			{
				super.didClickMoreApps(location);
				FlurryAgent.logEvent("ClickMoreApps");
			}

			@Override
			public void didDisplayMoreApps(String location)
			{
				super.didDisplayMoreApps(location);
				FlurryAgent.logEvent("ShowMoreApps");
			}
		});

		Chartboost.onCreate(this);
	}

	@Override
	public void showInterstitial(final int keyPoint)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Interstitials follow the same rule as banner ads, so buying either fillings or
				// decorations turns them off.
				if (isAdMobVisible())
				{
					// Key points 0 to 3 map to the cached locations; any other value shows
					// nothing.
					switch (keyPoint)
					{
						default: //no interstitial for other positions
							break;
						case 0:
							// The first home-screen request in a process only clears the flag;
							// from the second on, the ad is shown.
							if (firstRun)
							{
								firstRun = false;
							} else
							{
								Chartboost.showInterstitial("Home Screen");
							}
							break;
						case 1:
							Chartboost.showInterstitial("Fryer Screen");
							break;
						case 2:
							Chartboost.showInterstitial("Final Screen");
							break;
						case 3:
							Chartboost.showInterstitial("Serve It Screen");
							break;
					}
				}
			}
		});
	}

	@Override
	public boolean isAdMobVisible() {
		// Ads stay visible only while neither unlock is owned, directly or through the all-items
		// purchase.
		return !(isFillingsOwned() || isGlazesOwned());
	}

	@Override
	public boolean isAllOwned() {
		return isPurchaseOwned(DonutPurchase.UNLOCK_ALL_ITEMS);
	}

	private boolean isFillingsOwned() {
		// can use all purchased fillings
		return (isAllOwned() || isPurchaseOwned(DonutPurchase.UNLOCK_FILLINGS));
	}

	private boolean isGlazesOwned() {
		// can use all purchased decorations
		return (isAllOwned() || isPurchaseOwned(DonutPurchase.UNLOCK_DECORATIONS));
	}

	@Override
	protected void setOneTimeAlarm() {
		// The base class sets its own alarms first; each alarm below is scheduled only while its
		// preference flag is still false.
		super.setOneTimeAlarm();

		// 17 days
		if (!preferences.getBoolean("alarm_day17", false)) {
			Intent daySeventeen = new Intent(this, TimeAlarmDay17.class);
			// All three use request code 0, but each targets a different receiver class, so they
			// remain separate pending intents.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0,
					daySeventeen, PendingIntent.FLAG_ONE_SHOT);
			// INTERVAL_DAY is a long, so 30 days, 2,592,000,000 ms, which is above
			// Integer.MAX_VALUE, does not overflow. Seventeen days is 1,468,800,000 ms from now.
			am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
					+ (AlarmManager.INTERVAL_DAY * 17L), pendingIntent);
		}

		// 21 days
		if (!preferences.getBoolean("alarm_day21", false)) {
			Intent dayTwentyOne = new Intent(this, TimeAlarmDay21.class);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0,
					dayTwentyOne, PendingIntent.FLAG_ONE_SHOT);
			// Twenty-one days is 1,814,400,000 ms from now.
			am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
					+ (AlarmManager.INTERVAL_DAY * 21L), pendingIntent);
		}

		// 30 days
		if (!preferences.getBoolean("alarm_day30", false)) {
			Intent dayThirty = new Intent(this, TimeAlarmDay30.class);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0,
					dayThirty, PendingIntent.FLAG_ONE_SHOT);
			am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
					+ (AlarmManager.INTERVAL_DAY * 30L), pendingIntent);
		}
	}

	@Override
	protected void clearOneTimeAlarm()
	{
		// The intents are rebuilt exactly as in setOneTimeAlarm, so the matching pending intents
		// are found and cancelled.
		super.clearOneTimeAlarm();

		Intent intent17 = new Intent(this, TimeAlarmDay17.class);
		PendingIntent intentPending17 = PendingIntent.getBroadcast(this, 0, intent17, PendingIntent.FLAG_ONE_SHOT);

		Intent intent21 = new Intent(this, TimeAlarmDay21.class);
		PendingIntent intentPending21 = PendingIntent.getBroadcast(this, 0, intent21, PendingIntent.FLAG_ONE_SHOT);

		Intent intent30 = new Intent(this, TimeAlarmDay30.class);
		PendingIntent intentPending30 = PendingIntent.getBroadcast(this, 0, intent30, PendingIntent.FLAG_ONE_SHOT);

		// Each cancel has its own try, so one failure only logs and does not stop the other two.
		try {
			am.cancel(intentPending17);
		} catch (Exception e) {
			Log.e(getString(R.string.app_name), "AlarmManager update was not canceled. " + e.toString());
		}

		try {
			am.cancel(intentPending21);
		} catch (Exception e) {
			Log.e(getString(R.string.app_name), "AlarmManager update was not canceled. " + e.toString());
		}

		try {
			am.cancel(intentPending30);
		} catch (Exception e) {
			Log.e(getString(R.string.app_name), "AlarmManager update was not canceled. " + e.toString());
		}
	}

	@Override
	public void purchaseItem(Keyed item, Runnable callback)
	{
		boolean isOwned = false;
		if (item.equals(DonutPurchase.UNLOCK_ALL_ITEMS))
		{
			// All-items counts as owned when both single unlocks are held, for example fillings
			// and decorations bought separately without the bundle.
			isOwned = (isAllOwned() || (isFillingsOwned() && isGlazesOwned()));
		} else if (item.equals(DonutPurchase.UNLOCK_FILLINGS))
		{
			isOwned = isFillingsOwned();
		} else if (item.equals(DonutPurchase.UNLOCK_DECORATIONS))
		{
			isOwned = isGlazesOwned();
		}
		// An item already owned shows a message instead of reaching the store; unrecognised items
		// fall through to the base purchase flow.
		if (isOwned)
		{
			showOkMessage();
		} else
		{
			super.purchaseItem(item, callback);
		}
	}

	@Override
	protected AdRequest createAdRequest()
	{
		AdRequest.Builder builder = new AdRequest.Builder();
		// Every ad request is tagged for child-directed treatment.
		return builder.tagForChildDirectedTreatment(true).build();
	}

}
