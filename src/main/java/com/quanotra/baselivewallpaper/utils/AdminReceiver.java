package com.quanotra.baselivewallpaper.utils;

import android.app.admin.DeviceAdminReceiver;

/**
 * The device admin that lets the wallpaper lock the screen (force-lock policy, res/xml/device_admin).
 */
public class AdminReceiver extends DeviceAdminReceiver {
}
