/*
 * Each getter returns the given default when the key is absent, and reading a key stored under
 * another type throws ClassCastException. Each setter stores one value with apply, so the new
 * value is visible to the next read at once, while the write to disk happens later and reports no
 * failure.
 */
package com.quanotra.baselivewallpaper.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Typed reads and writes of the app's default shared preferences.
 */
public class PrefUtils {

	/**
	 * Looked up from the context on each call; every caller shares this one preferences file, so
	 * keys must be unique across the app.
	 */
	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static boolean getBooleanPreference(Context context, String key, boolean defaultValue) {
		return prefs(context).getBoolean(key, defaultValue);
	}

	public static void setBooleanPreference(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).apply();
	}

	public static String getStringPreference(Context context, String key, String defaultValue) {
		return prefs(context).getString(key, defaultValue);
	}

	public static void setStringPreference(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).apply();
	}

	public static int getIntPreference(Context context, String key, int defaultValue) {
		return prefs(context).getInt(key, defaultValue);
	}

	public static void setIntPreference(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).apply();
	}

	public static long getLongPreference(Context context, String key, long defaultValue) {
		return prefs(context).getLong(key, defaultValue);
	}

	public static void setLongPreference(Context context, String key, long value) {
		prefs(context).edit().putLong(key, value).apply();
	}
}
