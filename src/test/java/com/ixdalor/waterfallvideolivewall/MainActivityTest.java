/*
 * Checks the main screen under Robolectric: what a launch reads from Config, which intents its
 * buttons start, and which values a picked background or effect stores and broadcasts. Each test
 * launches a fresh activity; the helpers read a label, sample a preview pixel, click through a
 * list dialog and fetch the latest broadcast. Config is read and written through the same
 * application the activity uses, so a test can preset the store before launching.
 */
package com.ixdalor.waterfallvideolivewall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.quanotra.baselivewallpaper.Config;
import com.quanotra.baselivewallpaper.GIFWallpaperService;
import com.quanotra.baselivewallpaper.model.KindEffect;

import java.util.List;
import java.util.function.IntPredicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import host.Pixels;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * The application the activity runs in; Config values and the log of sent broadcasts are read
	 * through it.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Builds, starts, resumes and shows a new activity on each call, so it reads Config again as a
	 * real launch would.
	 */
	private MainActivity launch() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static String text(MainActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Samples the pixel at (60, 60) of the preview image, so that bitmap must be at least 61
	 * pixels wide and high, and the drawable must be a BitmapDrawable or the cast throws.
	 */
	private static boolean shows(MainActivity a, IntPredicate colour) {
		BitmapDrawable d = (BitmapDrawable) ((ImageView) a.findViewById(R.id.imgview)).getDrawable();
		return colour.test(d.getBitmap().getPixel(60, 60));
	}

	/**
	 * Clicks the button and idles so the dialog shows, then clicks row item of the newest dialog
	 * and idles again so the choice is handled; the row must already be bound, or
	 * findViewHolderForAdapterPosition returns null.
	 */
	private MaterialDialog pick(MainActivity a, int button, int item) {
		a.findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
		dialog.getRecyclerView().findViewHolderForAdapterPosition(item).itemView.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	/**
	 * The most recent broadcast; throws when none has been sent.
	 */
	private Intent lastBroadcast() {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		return sent.get(sent.size() - 1);
	}

	@Test
	public void firstLaunchStoresFirefliesAndFirstWallpaperAndALaterLaunchKeepsTheStore() {
		MainActivity a = launch();
		assertEquals(KindEffect.FIREFLIES.getSchema(), Config.getCurrentEffect(app));
		assertEquals("Fireflies", text(a, R.id.sum_wall_effect));
		assertEquals("wallpaper1.gif", Config.getCurrentWallName(app));
		assertTrue(shows(a, Pixels.RED));
		assertFalse(((Switch) a.findViewById(R.id.btn_switch)).isChecked());
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_change_bg).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.line_changebg).getVisibility());

		// Writing the store directly and then launching again checks that stored values win over
		// the first-launch defaults.
		Config.setCurrentEffect(app, KindEffect.RAIN.getSchema());
		Config.setCurrentWallName(app, "wallpaper2.gif");
		Config.toggleAutoChangeBg(app, true);
		a = launch();
		assertEquals("Rain", text(a, R.id.sum_wall_effect));
		assertTrue(shows(a, Pixels.GREEN));
		assertTrue(((Switch) a.findViewById(R.id.btn_switch)).isChecked());
	}

	@Test
	public void aStoredWallpaperThatIsGoneFallsBackToTheFirst() {
		// A name with no matching wallpaper is replaced in the store, not only on screen.
		Config.setCurrentWallName(app, "gone.gif");
		MainActivity a = launch();
		assertEquals("wallpaper1.gif", Config.getCurrentWallName(app));
		assertTrue(shows(a, Pixels.RED));
	}

	@Test
	public void buttonsOpenTheLiveWallpaperPreviewShareMoreAndHelp() {
		MainActivity a = launch();
		// This request is started for a result, so it is read with getNextStartedActivityForResult
		// rather than getNextStartedActivity.
		a.findViewById(R.id.btn_set_livewall).performClick();
		Intent set = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, set.getAction());
		assertEquals(new ComponentName(a, GIFWallpaperService.class),
				set.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));

		a.findViewById(R.id.btn_share).performClick();
		// Sharing goes through a chooser that wraps the send intent under EXTRA_INTENT.
		Intent chooser = shadowOf(a).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertEquals("https://play.google.com/store/apps/details?id=com.ixdalor.waterfallvideolivewall",
				share.getStringExtra(Intent.EXTRA_TEXT));

		a.findViewById(R.id.btn_more_live).performClick();
		Intent more = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, more.getAction());
		assertEquals("market://search?q=pub:Sample+Publisher", more.getDataString());

		a.findViewById(R.id.btn_how_to_use).performClick();
		// Help opens a dialog instead of starting an activity.
		MaterialDialog help = (MaterialDialog) ShadowDialog.getLatestDialog();
		assertEquals("How to use", help.getTitleView().getText().toString());
		assertTrue(help.getContentView().getText().toString().contains("Waterfall Video Live Wallpaper"));
	}

	@Test
	public void autoChangeFlipsTheStoreAndTheSwitchAndBroadcastsIt() {
		MainActivity a = launch();
		// One click both stores the new state and broadcasts it as the boolean extra "extra".
		a.findViewById(R.id.btn_auto_change_bg).performClick();
		assertTrue(Config.isAutoChangeBg(app));
		assertTrue(((Switch) a.findViewById(R.id.btn_switch)).isChecked());
		Intent sent = lastBroadcast();
		assertEquals(GIFWallpaperService.ACTION_TOGGLE_AUTO_CHANGE_WALLPAPER, sent.getAction());
		assertTrue(sent.getBooleanExtra("extra", false));

		// A second click flips it back; the default of true passed to getBooleanExtra makes a
		// missing extra fail the check.
		a.findViewById(R.id.btn_auto_change_bg).performClick();
		assertFalse(Config.isAutoChangeBg(app));
		assertFalse(lastBroadcast().getBooleanExtra("extra", true));
	}

	@Test
	public void aPickedBackgroundIsStoredBroadcastAndShown() {
		MainActivity a = launch();
		// Position 2 is the third of three items, so wallpaper3.gif is stored and broadcast with
		// its name under "extra" and its index under "extra1".
		MaterialDialog dialog = pick(a, R.id.btn_change_bg, 2);
		assertEquals(3, dialog.getItems().size());
		assertEquals("Wallpaper 3", dialog.getItems().get(2).toString());
		assertEquals("wallpaper3.gif", Config.getCurrentWallName(app));
		Intent sent = lastBroadcast();
		assertEquals(GIFWallpaperService.ACTION_CHANGE_BACKGROUND, sent.getAction());
		assertEquals("wallpaper3.gif", sent.getStringExtra("extra"));
		assertEquals(2, sent.getIntExtra("extra1", -1));
		assertTrue(shows(a, Pixels.MAGENTA));
	}

	@Test
	public void aPickedEffectIsStoredShownAndBroadcast() {
		MainActivity a = launch();
		String[] effects = { "Fireflies", "Rain", "None" };
		KindEffect[] kinds = { KindEffect.FIREFLIES, KindEffect.RAIN, KindEffect.NONE };
		// Picks from the last item down, so every pick changes the stored effect; starting with
		// Fireflies would match the first-launch default and prove nothing.
		for (int i = 2; i >= 0; i--) {
			pick(a, R.id.btn_wall_effect, i);
			assertEquals(kinds[i].getSchema(), Config.getCurrentEffect(app));
			assertEquals(effects[i], text(a, R.id.sum_wall_effect));
			Intent sent = lastBroadcast();
			assertEquals(GIFWallpaperService.ACTION_CHANGE_WALLPAPER_EFFECT, sent.getAction());
			assertEquals(kinds[i].getSchema(), sent.getIntExtra("extra", -1));
		}
	}
}
