/*
 * Static helpers over the default SharedPreferences: public key names, typed getters with fixed
 * defaults, and setters for the donate texts and images. Nothing is held in fields, so each getter
 * looks its value up on every call. A value written by a settings screen under the same key is
 * seen on the next read.
 */
package app.image;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's own preferences. The settings screens write the same keys.
 */
public class AppPreferences {

    public static final String KEY_WIFI_ONLY = "wifiOnly";
    public static final String KEY_LOAD_NEW_STORIES = "loadNewStories";
    public static final String KEY_PLAYLIST_SORT = "playlistSort";
    public static final String KEY_DOWNLOAD_SORT = "downloadSort";
    public static final String KEY_DONATE_TITLE = "donateTitle";
    public static final String KEY_DONATE_BUTTON_TEXT = "donateButtonText";
    public static final String KEY_DONATE_DESCRIPTION = "donateDescription";
    public static final String KEY_DONATE_PRIMARY_IMAGE = "donatePrimaryImage";
    public static final String KEY_DONATE_SECONDARY_IMAGE = "donateSecondaryImage";

    /**
     * Both the typed getters and the setters go through this one preferences file.
     */
    public static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean isWifiOnly(Context context) {
        // Defaults to true when the key was never written.
        return getPreferences(context).getBoolean(KEY_WIFI_ONLY, true);
    }

    public static boolean isLoadNewStories(Context context) {
        // Defaults to false.
        return getPreferences(context).getBoolean(KEY_LOAD_NEW_STORIES, false);
    }

    public static SortOrder getPlaylistSort(Context context) {
        return getSort(context, KEY_PLAYLIST_SORT);
    }

    public static SortOrder getDownloadSort(Context context) {
        return getSort(context, KEY_DOWNLOAD_SORT);
    }

    private static SortOrder getSort(Context context, String key) {
        // Sorts are stored as the enum constant's name, e.g. NEWEST_TO_OLDEST, which is also the
        // default. A stored string that names no SortOrder constant makes valueOf throw
        // IllegalArgumentException.
        return SortOrder.valueOf(getPreferences(context).getString(key, SortOrder.NEWEST_TO_OLDEST.name()));
    }

    public static String getDonateTitle(Context context) {
        return getString(context, KEY_DONATE_TITLE);
    }

    public static void setDonateTitle(Context context, String value) {
        putString(context, KEY_DONATE_TITLE, value);
    }

    public static String getDonateButtonText(Context context) {
        return getString(context, KEY_DONATE_BUTTON_TEXT);
    }

    public static void setDonateButtonText(Context context, String value) {
        putString(context, KEY_DONATE_BUTTON_TEXT, value);
    }

    public static String getDonateDescription(Context context) {
        return getString(context, KEY_DONATE_DESCRIPTION);
    }

    public static void setDonateDescription(Context context, String value) {
        putString(context, KEY_DONATE_DESCRIPTION, value);
    }

    public static String getDonatePrimaryImage(Context context) {
        return getString(context, KEY_DONATE_PRIMARY_IMAGE);
    }

    public static void setDonatePrimaryImage(Context context, String value) {
        putString(context, KEY_DONATE_PRIMARY_IMAGE, value);
    }

    public static String getDonateSecondaryImage(Context context) {
        return getString(context, KEY_DONATE_SECONDARY_IMAGE);
    }

    public static void setDonateSecondaryImage(Context context, String value) {
        putString(context, KEY_DONATE_SECONDARY_IMAGE, value);
    }

    private static String getString(Context context, String key) {
        // A key never written reads as the default given here rather than null.
        return getPreferences(context).getString(key, "");
    }

    private static void putString(Context context, String key, String value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // get right after a set sees the new value.
        getPreferences(context).edit().putString(key, value).apply();
    }
}
