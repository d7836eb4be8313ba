/*
 * Reads and writes the wallpaper's persistent settings through PrefUtils, one getter and setter
 * pair per preference key, with a fixed default returned when a key has never been written.
 * Callers share state only through these keys, so a value written by one component here is what
 * any other component reads later, for example the wallpaper name and effect that
 * GIFWallpaperService loads when it builds its engine.
 */
package com.quanotra.baselivewallpaper;

import android.content.Context;

import com.quanotra.baselivewallpaper.model.KindEffect;
import com.quanotra.baselivewallpaper.utils.PrefUtils;

public class Config {

	public static final int FIREFLY_EFFECT = 1;
	public static final int PANNING_EFFECT = 2;

	public static boolean isAutoChangeBg(Context context) {
		return PrefUtils.getBooleanPreference(context,
				"PREF_AUTO_CHANGE_BG", false);
	}

	public static void toggleAutoChangeBg(Context context, boolean val) {
		PrefUtils.setBooleanPreference(context,
				"PREF_AUTO_CHANGE_BG", val);
	}

	/**
	 * Returns an empty string until setCurrentWallName has run; the wallpaper service appends this
	 * value to its asset folder path.
	 */
	public static String getCurrentWallName(Context context) {
		return PrefUtils.getStringPreference(context,
				"PREF_CURRENT_WALL_NAME", "");
	}

	public static void setCurrentWallName(Context context, String wall) {
		PrefUtils.setStringPreference(context,
				"PREF_CURRENT_WALL_NAME", wall);
	}

	/**
	 * The default is the schema int of KindEffect.ZOOM, so a fresh install reports the zoom effect
	 * and the engine's initDrawing falls through to its plain, no-overlay branch.
	 */
	public static int getCurrentEffect(Context context) {
		return PrefUtils.getIntPreference(context,
				"PREF_CURRENT_EFFECT", KindEffect.ZOOM.getSchema());
	}

	public static void setCurrentEffect(Context context, int effect) {
		PrefUtils.setIntPreference(context,
				"PREF_CURRENT_EFFECT", effect);
	}

	public static String getWallpaperEffectText(Context context) {
		// Turns the stored effect int into display text through KindEffect.getEffectName, so it
		// always reflects the value saved by setCurrentEffect.
		return KindEffect.getEffectName(context, getCurrentEffect(context));
	}

	public static void setWallpaperEffect(Context context, String effectName) {
		PrefUtils.setStringPreference(context,
				"PREF_WALL_EFFECT", effectName);
	}

	public static String getFirstWallpaperName(Context context) {
		// Falls back to the literal "wallpaper" when nothing has been stored yet.
		return PrefUtils.getStringPreference(context,
				"PREF_FIRST_WALLPAPER_NAME",
				"wallpaper");
	}

	public static void setFirstWallpaperName(Context context, String name) {
		PrefUtils.setStringPreference(context,
				"PREF_FIRST_WALLPAPER_NAME", name);
	}

	/**
	 * Get Setting for auto locker screen
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isKnocklockEnable(Context context) {
		// Stays false until toggleKnocklock(context, true) is called.
		return PrefUtils.getBooleanPreference(context, "PREF_KNOCK_LOCK",
				false);
	}

	/**
	 * Update Setting for auto locker screen
	 * 
	 * @param context
	 * @param val
	 */
	public static void toggleKnocklock(Context context, boolean val) {
		PrefUtils.setBooleanPreference(context, "PREF_KNOCK_LOCK", val);
	}

	/**
	 * Check first time for init data default
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isInitGalleryFirstTime(Context context) {
		// Defaults to true, so it reads true on every call until
		// toggleInitGalleryFirstTime(context, false) is stored.
		return PrefUtils.getBooleanPreference(context,
				"PREF_INIT_DATA_FIRSTTIME", true);
	}

	public static void toggleInitGalleryFirstTime(Context context, boolean val) {
		PrefUtils.setBooleanPreference(context,
				"PREF_INIT_DATA_FIRSTTIME", val);
	}

	/**
	 * Update Position Wallpaper current gallery
	 * 
	 * @param context
	 * @param pos
	 */
	public static void setCurrentPosWallpaper(Context context, int pos) {
		PrefUtils.setIntPreference(context, "PREF_POS_WALL_INFO", pos);
	}

	/**
	 * Get Position Wallpaper current gallery
	 * 
	 * @param context
	 * @return
	 */
	public static int getCurrrentPosWall(Context context) {
		// Reads 0 when unset, the same value resetCurrentPosWall writes, so a reset and a fresh
		// install look the same to callers.
		return PrefUtils.getIntPreference(context, "PREF_POS_WALL_INFO",
				0);
	}

	public static void resetCurrentPosWall(Context context) {
		setCurrentPosWallpaper(context, 0);
	}

	/**
	 * Get Text time interval change wallpaper
	 * 
	 * @param context
	 * @return
	 */
	public static String getTimeText(Context context) {
		// The default is the localized string resource text_5_minutes, resolved on each call; this
		// text is stored apart from the millisecond value, so a caller that changes the interval
		// must update both.
		return PrefUtils.getStringPreference(context,
				"PREF_TIME_TEXT",
				context.getString(R.string.text_5_minutes));
	}

	/**
	 * Update Text time interval change wallpaper
	 * 
	 * @param context
	 * @param text
	 */
	public static void setTimeText(Context context, String text) {
		PrefUtils.setStringPreference(context, "PREF_TIME_TEXT", text);
	}

	/**
	 * Get Time auto change wallpaper
	 * 
	 * @param context
	 * @return timeLong
	 */
	public static long getTimeIntervalLong(Context context) {
		// The default is 5 * 60 * 1000 = 300000 ms, five minutes, held as a long in milliseconds.
		return PrefUtils.getLongPreference(context, "PREF_TIME_LONG",
				5 * 60 * 1000);
	}

	public static void setTimeIntervalLong(Context context, long time) {
		PrefUtils.setLongPreference(context, "PREF_TIME_LONG", time);
	}

	/**
	 * Check first time for init data default
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isInitFirstTime(Context context) {
		// Kept under its own key, independent of PREF_INIT_DATA_FIRSTTIME, so the two first-run
		// flags can be cleared at different times.
		return PrefUtils.getBooleanPreference(context,
				"PREF_INIT_FIRSTTIME", true);
	}

	/**
	 * Update first time init
	 * 
	 * @param context
	 * @param val
	 */
	public static void toggleInitFirstTime(Context context, boolean val) {
		PrefUtils.setBooleanPreference(context, "PREF_INIT_FIRSTTIME",
				val);
	}

	public static void setPremiumByRedeemCode(Context context, boolean flag) {
		PrefUtils.setBooleanPreference(context,
				"PREF_PREMIUM_REDEEM_CODE", flag);
	}

	public static boolean isPremiumRedeemCode(Context context) {
		// Defaults to false until setPremiumByRedeemCode stores true.
		return PrefUtils.getBooleanPreference(context,
				"PREF_PREMIUM_REDEEM_CODE", false);
	}

	public static String getListAction(Context context) {
		return PrefUtils.getStringPreference(context,
				"PREF_LIST_ACTION", "");
	}

	public static void setListAction(Context context, String text) {
		PrefUtils.setStringPreference(context, "PREF_LIST_ACTION", text);
	}

	/**
	 * Get boolean hide/ show option change Background wallpapers
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isHideChangeBackground(Context context) {
		// Defaults to true, so the change-background option counts as hidden until
		// togglehidechangebg(context, false) is stored.
		return PrefUtils.getBooleanPreference(context,
				"PREF_IS_HIDE_CHANGE_BG", true);
	}

	/**
	 * Toggle function hide change background wallpapers.
	 * 
	 * @param context
	 * @param val
	 */
	public static void togglehidechangebg(Context context, boolean val) {
		PrefUtils.setBooleanPreference(context, "PREF_IS_HIDE_CHANGE_BG",
				val);
	}
}
