/*
 * Stores each app setting under its own key in one private SharedPreferences file, with a static
 * getter and setter pair per setting and no state kept in the class itself. Every getter passes
 * its own default, so a key that was never written reads as that default. Every setter uses
 * apply(), which updates the in-memory values at once and writes to disk later, so a read right
 * after a set in the same process already sees the new value.
 */
package com.nortarex.pora.mediaplayer.videoplayer.xxplayer.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings in the SharedPreferences file "settings_preferences". The defaults make a
 * first start show the video folders, newest first.
 */
public class SettingsPreferences {
    /**
     * Changing this name points every accessor at a different file, so all settings would read as
     * their defaults while the old values stay in the old file.
     */
    private static final String PREFS_NAME = "settings_preferences";

    /**
     * These strings are the names stored on disk; renaming one drops its saved value back to the
     * getter's default, and two settings given the same key would overwrite each other.
     */
    private static final String KEY_THEME_INDEX = "theme_index";
    private static final String KEY_VIDEO_MODE = "video_mode";
    private static final String KEY_VIEW_TYPE = "view_type";
    private static final String KEY_SORT_TYPE = "sort_type";
    private static final String KEY_RATE_APP_ON = "rate_app_on";
    private static final String KEY_BACKGROUND_COLOR = "background_color";
    private static final String KEY_AUTO_START_ON = "auto_start_on";
    private static final String KEY_REMOVE_ADS_PURCHASED = "remove_ads_purchased";
    private static final String KEY_RATE_CLICKED = "rate_clicked";

    /**
     * Looked up on each call instead of kept in a field; the framework returns the same instance
     * for a file name within a process, and the file belongs to the app, so any of its Contexts
     * reach it.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    // Index of theme0..theme19.
    public static int getThemeIndex(Context context) {
        return prefs(context).getInt(KEY_THEME_INDEX, 0);
    }

    public static void setThemeIndex(Context context, int index) {
        prefs(context).edit().putInt(KEY_THEME_INDEX, index).apply();
    }

    // true: video screens, false: audio screens.
    public static boolean isVideoMode(Context context) {
        return prefs(context).getBoolean(KEY_VIDEO_MODE, true);
    }

    public static void setVideoMode(Context context, boolean isVideoMode) {
        prefs(context).edit().putBoolean(KEY_VIDEO_MODE, isVideoMode).apply();
    }

    // 0: folders, 1: flat list.
    public static int getViewType(Context context) {
        return prefs(context).getInt(KEY_VIEW_TYPE, 0);
    }

    public static void setViewType(Context context, int viewType) {
        prefs(context).edit().putInt(KEY_VIEW_TYPE, viewType).apply();
    }

    // 0/1 name, 2/3 date added, 4/5 size, each ascending/descending.
    public static int getSortType(Context context) {
        // Default 3 is date added, descending, under the numbering above: each even code ascends
        // and the odd code after it descends the same field.
        return prefs(context).getInt(KEY_SORT_TYPE, 3);
    }

    public static void setSortType(Context context, int sortType) {
        prefs(context).edit().putInt(KEY_SORT_TYPE, sortType).apply();
    }

    public static boolean isRateAppOn(Context context) {
        return prefs(context).getBoolean(KEY_RATE_APP_ON, true);
    }

    public static void setRateAppOn(Context context, boolean isOn) {
        prefs(context).edit().putBoolean(KEY_RATE_APP_ON, isOn).apply();
    }

    // "#RRGGBB", or "" when none was chosen.
    public static String getBackgroundColor(Context context) {
        return prefs(context).getString(KEY_BACKGROUND_COLOR, "");
    }

    public static void setBackgroundColor(Context context, String color) {
        prefs(context).edit().putString(KEY_BACKGROUND_COLOR, color).apply();
    }

    // Whether the player starts playing on its own.
    public static boolean isAutoStarOn(Context context) {
        return prefs(context).getBoolean(KEY_AUTO_START_ON, true);
    }

    public static void setAutoStarOn(Context context, boolean isOn) {
        prefs(context).edit().putBoolean(KEY_AUTO_START_ON, isOn).apply();
    }

    // Recorded by the billing when the remove-ads purchase is made.
    public static boolean isRemoveAdsPurchased(Context context) {
        // InAppPurchaseManager.startPurchaseFlow sets this to true before it sends its broadcast.
        return prefs(context).getBoolean(KEY_REMOVE_ADS_PURCHASED, false);
    }

    public static void setRemoveAdsPurchased(Context context, boolean isPurchased) {
        prefs(context).edit().putBoolean(KEY_REMOVE_ADS_PURCHASED, isPurchased).apply();
    }

    // Recorded by AppUtils.updateRateClicked.
    public static boolean isRateClicked(Context context) {
        return prefs(context).getBoolean(KEY_RATE_CLICKED, false);
    }

    public static void setRateClicked(Context context, boolean isClicked) {
        prefs(context).edit().putBoolean(KEY_RATE_CLICKED, isClicked).apply();
    }
}
