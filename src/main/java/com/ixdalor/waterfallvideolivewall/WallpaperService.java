/*
 * Gives the wallpaper service broadcast action names that end with the app name, so the actions
 * differ from one app to the next. The receiver is registered for exactly these five actions. The
 * fireflies mode is switched off.
 */
package com.ixdalor.waterfallvideolivewall;

import android.content.BroadcastReceiver;
import android.content.Context;

import ixdalor.FirelyWallpaperService;

public class WallpaperService extends FirelyWallpaperService {

	@Override
	public String getActionChangeBg(Context c) {
		// The suffix comes from the app_name string resource, so two apps built on the same base
		// send and receive different action strings.
		return ACTION_CHANGE_BACKGROUND + c.getString(R.string.app_name);
	}

	@Override
	public String getActionChangeWallEffect(Context c) {
		return ACTION_CHANGE_WALLPAPER_EFFECT + c.getString(R.string.app_name);
	}

	@Override
	public String getActionAutoChangeWall(Context c) {
		return ACTION_TOGGLE_AUTO_CHANGE_WALLPAPER + c.getString(R.string.app_name);
	}

	@Override
	public String getActionToggleKnockLock(Context c) {
		return ACTION_TOGGLE_KNOCK_LOCK + c.getString(R.string.app_name);
	}

	@Override
	public String getActionStop(Context c) {
		return ACTION_STOP + c.getString(R.string.app_name);
	}

	@Override
	public void initReceiver(Context c, BroadcastReceiver receiver, String[] actions) {
		// The actions array the caller passes in is not used; the receiver is registered for the
		// five app-suffixed actions built by the getters above.
		super.initReceiver(c, receiver, new String[] { getActionChangeBg(c), getActionChangeWallEffect(c),
				getActionAutoChangeWall(c), getActionToggleKnockLock(c), getActionStop(c) });
	}

	@Override
	public boolean isFirefliesMode() {
		// Always false here, whatever effect is stored.
		return false;
	}

}
