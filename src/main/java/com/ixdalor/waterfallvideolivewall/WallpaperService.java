package com.ixdalor.waterfallvideolivewall;

import android.content.BroadcastReceiver;
import android.content.Context;

import ixdalor.FirelyWallpaperService;

public class WallpaperService extends FirelyWallpaperService {

	@Override
	public String getActionChangeBg(Context c) {
		// The app name suffix keeps each action distinct for every app that builds on the same
		// base service.
		return "action_change_background" + c.getString(R.string.app_name);
	}

	@Override
	public String getActionChangeWallEffect(Context c) {
		return "action_change_wallpaper_effect" + c.getString(R.string.app_name);
	}

	@Override
	public String getActionAutoChangeWall(Context c) {
		return "action_toggle_auto_change_wall" + c.getString(R.string.app_name);
	}

	@Override
	public String getActionToggleKnockLock(Context c) {
		return "action_toggle_enable_knock_lock" + c.getString(R.string.app_name);
	}

	@Override
	public String getActionStop(Context c) {
		return "action_stop" + c.getString(R.string.app_name);
	}

	@Override
	public void initReceiver(Context c, BroadcastReceiver receiver, String[] actions) {
		// Ignores the passed actions and always registers exactly these five app-specific ones.
		super.initReceiver(c, receiver, new String[] { getActionChangeBg(c), getActionChangeWallEffect(c),
				getActionAutoChangeWall(c), getActionToggleKnockLock(c), getActionStop(c) });
	}

	@Override
	public boolean isFirefliesMode() {
		return false;
	}

}
