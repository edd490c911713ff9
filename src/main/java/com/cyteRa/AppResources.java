/*
 * Groups the game's generated resource ids into nested holders by kind, so the rest of the
 * framework refers to AppResources.StringIds, Layouts, Ids, DrawableIds and Styles instead of
 * importing the game's R class. Each field holds one id and is read wherever a string, layout,
 * view, icon or theme is needed; the reminder receivers, for example, take their icon and texts
 * from here. Renaming a resource in the game means changing only the right-hand side of its line
 * here.
 */
package com.cyteRa;

import com.pridavik.mydonutshop.R;

/**
 * The framework's names for the app's Android resources. Each constant points at the game's R, where the game
 * has its own name for the same thing (rate dialog buttons, ad ids, log tag) the framework name maps onto it.
 */
public final class AppResources {

    /**
     * Private, and nothing here calls it, so the holder is never instantiated; only its static
     * fields are read.
     */
    private AppResources() {
    }

    /**
     * String ids, read through Context.getString; each alarm_dayN_message is the text of the day-N
     * reminder, as TimeAlarmDay17 reads alarm_day17_message.
     */
    public static final class StringIds {
        /**
         * The log tag is the app's display name, not a string of its own, so renaming the app
         * renames the tag too.
         */
        public static final int log_tag = R.string.app_name;
        public static final int notification_title = R.string.notification_title;
        public static final int alarm_day1_message = R.string.alarm_day1_message;
        public static final int alarm_day2_message = R.string.alarm_day2_message;
        public static final int alarm_day3_message = R.string.alarm_day3_message;
        public static final int alarm_day5_message = R.string.alarm_day5_message;
        public static final int alarm_day7_message = R.string.alarm_day7_message;
        public static final int alarm_day14_message = R.string.alarm_day14_message;
        public static final int alarm_day17_message = R.string.alarm_day17_message;
        public static final int alarm_day21_message = R.string.alarm_day21_message;
        public static final int alarm_day30_message = R.string.alarm_day30_message;
        /**
         * This id and the next two map onto shorter game-side names; the keys after them keep the
         * same name on both sides.
         */
        public static final int facebook_app_id = R.string.facebook_id;
        public static final int chartboost_app_id = R.string.chartboost_id;
        public static final int chartboost_app_signature = R.string.chartboost_signature;
        public static final int admob_unit_id = R.string.admob_unit_id;
        public static final int flurry_api_key = R.string.flurry_api_key;
        public static final int add_message_title = R.string.add_message_title;
        public static final int screenshot_saved = R.string.screenshot_saved;
        public static final int screenshot_failed = R.string.screenshot_failed;
        public static final int shareError = R.string.shareError;
        public static final int no_saved_cakes = R.string.no_saved_cakes;
        public static final int delete_confirmation = R.string.delete_confirmation;
        public static final int dialog_neutral = R.string.dialog_neutral;
        public static final int dialog_negative = R.string.dialog_negative;
        public static final int want_to_buy_first = R.string.want_to_buy_first;
        public static final int want_to_buy_second = R.string.want_to_buy_second;
        public static final int want_to_buy_backgrounds = R.string.want_to_buy_backgrounds;
        public static final int ok_message = R.string.ok_message;
        public static final int already_purchased = R.string.already_purchased;
        public static final int purchaseThankYou = R.string.purchaseThankYou;
        public static final int purchase_error = R.string.purchase_error;
        public static final int billingNotReady = R.string.billingNotReady;
    }

    /**
     * Layout ids; Ids below lists the view ids of the rate, want-to-buy and saved-cakes layouts
     * under matching headings.
     */
    public static final class Layouts {
        public static final int main_layout = R.layout.main_layout;
        public static final int rate_dialog = R.layout.rate_dialog;
        public static final int want_to_buy_dialog = R.layout.want_to_buy_dialog;
        public static final int saved_cakes = R.layout.saved_cakes;
    }

    public static final class Ids {
        public static final int game_container = R.id.game_container;
        public static final int ads_container = R.id.ads_container;
        // rate_dialog's buttons
        public static final int rate_button = R.id.yes;
        public static final int never_button = R.id.no;
        public static final int later_button = R.id.later;
        // want_to_buy_dialog
        public static final int buy_all_button = R.id.buy_all_button;
        public static final int message_text = R.id.message_text;
        public static final int close_button = R.id.close_button;
        // saved_cakes (close_button above is in it too)
        public static final int pager = R.id.pager;
        public static final int indicator = R.id.indicator;
        public static final int empty_text = R.id.empty_text;
        public static final int delete_button = R.id.delete_button;
        public static final int share_button = R.id.share_button;
    }

    /**
     * Small icon of the reminder notifications.
     */
    public static final class DrawableIds {
        public static final int icon = R.drawable.icon;
    }

    /**
     * The framework's dialog theme, backed by the game's Theme_CustomDialog style.
     */
    public static final class Styles {
        public static final int dialog_theme = R.style.Theme_CustomDialog;
    }
}
