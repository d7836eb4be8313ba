/*
 * Checks the Config preference helpers on a fresh Robolectric application: each getter first
 * yields its default, then reads back what its setter stored. The second test maps each effect's
 * schema back to its KindEffect and display text. Robolectric gives each test a new application,
 * so the defaults asserted do not depend on test order.
 */
package com.quanotra.baselivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.quanotra.baselivewallpaper.model.KindEffect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

	private final Context c = RuntimeEnvironment.getApplication();

	@Test
	public void gettersGiveTheirDefaultsThenWhatWasStored() {
		assertFalse(Config.isAutoChangeBg(c));
		assertEquals("", Config.getCurrentWallName(c));
		assertEquals(KindEffect.ZOOM.getSchema(), Config.getCurrentEffect(c));
		assertEquals("Zoom", Config.getWallpaperEffectText(c));
		assertEquals("wallpaper", Config.getFirstWallpaperName(c));
		assertFalse(Config.isKnocklockEnable(c));
		assertTrue(Config.isInitGalleryFirstTime(c));
		assertEquals(0, Config.getCurrrentPosWall(c));
		// The default interval of 300000 ms is five minutes, matching the default text.
		assertEquals("5 minutes", Config.getTimeText(c));
		assertEquals(300000, Config.getTimeIntervalLong(c));
		assertTrue(Config.isInitFirstTime(c));
		assertFalse(Config.isPremiumRedeemCode(c));
		assertEquals("", Config.getListAction(c));
		assertTrue(Config.isHideChangeBackground(c));

		Config.toggleAutoChangeBg(c, true);
		Config.setCurrentWallName(c, "wallpaper2.gif");
		Config.setFirstWallpaperName(c, "wallpaper1.gif");
		Config.toggleKnocklock(c, true);
		Config.toggleInitGalleryFirstTime(c, false);
		Config.setCurrentPosWallpaper(c, 2);
		// Text and interval are stored by separate calls, given here as a matching pair: 60000 ms
		// is one minute.
		Config.setTimeText(c, "1 minute");
		Config.setTimeIntervalLong(c, 60000);
		Config.toggleInitFirstTime(c, false);
		Config.setPremiumByRedeemCode(c, true);
		Config.setListAction(c, "{}");
		Config.togglehidechangebg(c, false);
		assertTrue(Config.isAutoChangeBg(c));
		assertEquals("wallpaper2.gif", Config.getCurrentWallName(c));
		assertEquals("wallpaper1.gif", Config.getFirstWallpaperName(c));
		assertTrue(Config.isKnocklockEnable(c));
		assertFalse(Config.isInitGalleryFirstTime(c));
		assertEquals(2, Config.getCurrrentPosWall(c));
		assertEquals("1 minute", Config.getTimeText(c));
		assertEquals(60000, Config.getTimeIntervalLong(c));
		assertFalse(Config.isInitFirstTime(c));
		assertTrue(Config.isPremiumRedeemCode(c));
		assertEquals("{}", Config.getListAction(c));
		assertFalse(Config.isHideChangeBackground(c));
		// Resetting brings the stored position from 2 back to 0.
		Config.resetCurrentPosWall(c);
		assertEquals(0, Config.getCurrrentPosWall(c));
	}

	@Test
	public void theEffectTextFollowsTheStoredEffect() {
		// Names are indexed by ordinal, so this list must follow KindEffect's declaration order;
		// reordering the enum alone fails the test.
		String[] names = { "Zoom", "Fireflies", "Parallax", "Rain", "None", "Parallax rain", "Parallax stars" };
		for (KindEffect kind : KindEffect.values()) {
			Config.setCurrentEffect(c, kind.getSchema());
			// Storing a schema and reading it back through fromInt must give the same KindEffect.
			assertEquals(kind, KindEffect.fromInt(Config.getCurrentEffect(c)));
			assertEquals(names[kind.ordinal()], Config.getWallpaperEffectText(c));
		}
		// Config's own effect constants must equal the schemas of FIREFLIES and PARALLAX.
		assertEquals(Config.FIREFLY_EFFECT, KindEffect.FIREFLIES.getSchema());
		assertEquals(Config.PANNING_EFFECT, KindEffect.PARALLAX.getSchema());
	}
}
