package com.quanotra.baselivewallpaper.utils;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

public class ComponentUtil {

	/**
	 * True when the app's own AdminReceiver is an active device admin, which lockNow needs.
	 */
	public static boolean isDeviceAdminActive(Context context) {
		DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		return dpm.isAdminActive(new ComponentName(context, AdminReceiver.class));
	}

	/**
	 * The signature permission, declared in the manifest, that a sender of the wallpaper's
	 * settings broadcasts must hold, so only this app changes the running wallpaper.
	 */
	public static String getSettingsPermission(Context context) {
		return context.getPackageName() + ".permission.CHANGE_WALLPAPER_SETTINGS";
	}
}
