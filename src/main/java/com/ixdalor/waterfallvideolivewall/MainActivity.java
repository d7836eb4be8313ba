/*
 * Registers GIFWallpaperService as the live wallpaper for this app. On the first launch it stores
 * the fireflies effect as the default before the base activity's setup runs.
 */
package com.ixdalor.waterfallvideolivewall;

import android.os.Bundle;

import com.quanotra.baselivewallpaper.Config;
import com.quanotra.baselivewallpaper.GIFWallpaperService;
import com.quanotra.baselivewallpaper.model.KindEffect;

public class MainActivity extends com.quanotra.baselivewallpaper.ui.MainActivity {

	@Override
	protected void setLiveWall() {
		setWallpapers(this, GIFWallpaperService.class);
	}

	@Override
	public void initWallpaperService() {
		mWallService = new GIFWallpaperService();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// to set default effect for application
		if (Config.isInitFirstTime(this)) {
			// Clearing the flag first means this branch runs only on the first launch, so a later
			// effect choice is not overwritten.
			Config.toggleInitFirstTime(this, false);
			Config.setCurrentEffect(this, KindEffect.FIREFLIES.getSchema());
		}
		// The base onCreate is called after the default is stored, so it already sees the saved
		// effect.
		super.onCreate(savedInstanceState);
	}
}
