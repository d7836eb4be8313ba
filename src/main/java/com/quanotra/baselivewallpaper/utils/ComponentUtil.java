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
}
