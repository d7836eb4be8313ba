/*
 * Stand-in for the ad service, which is not rebuilt here: it shows no ad.
 */
package com.quanotra.baselivewallpaper.utils;

import android.app.Activity;

public class AdsHelper {

	public AdsHelper(Activity activity, boolean showOnStart) {
	}

	public void displayInterstitial() {
	}
}
