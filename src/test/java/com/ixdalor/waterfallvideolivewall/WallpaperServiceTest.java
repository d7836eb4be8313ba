/*
 * Drives the app's wallpaper service and its fireflies engine under Robolectric with native
 * graphics, and judges each result by the colours in drawn frames. Before each test, the setup
 * method starts the main activity, creates one engine, shows it on a 320x470 bitmap surface and
 * reads the engine's private controller by reflection. Tests then steer that engine with touches,
 * launcher offsets, visibility changes and broadcasts sent under the service's own action names.
 * Between steps they let real and looper time pass together, so timers and background loads can
 * finish.
 */
package com.ixdalor.waterfallvideolivewall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PermissionInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.quanotra.baselivewallpaper.Config;
import com.quanotra.baselivewallpaper.GIFWallpaperService;
import com.quanotra.baselivewallpaper.model.KindEffect;
import com.quanotra.baselivewallpaper.utils.AdminReceiver;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.IntPredicate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

import host.BitmapSurfaceHolder;
import host.Engines;
import host.Pixels;
import ixdalor.FirelyWallpaperController;
import ixdalor.FirelyWallpaperService;

/** The fireflies wallpaper, run through the app's service and its engine. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private WallpaperService service;
	/**
	 * Cast from onCreateEngine, so setup fails here with a ClassCastException if the service
	 * returns another engine type.
	 */
	private FirelyWallpaperService.AquariumWallpaperEngine engine;
	private BitmapSurfaceHolder holder;
	private FirelyWallpaperController controller;

	/**
	 * Runs before each test, so every test starts with a freshly shown engine that has drawn for
	 * about 200 ms.
	 */
	@Before
	public void show() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		service = Robolectric.setupService(WallpaperService.class);
		engine = (FirelyWallpaperService.AquariumWallpaperEngine) service.onCreateEngine();
		holder = Engines.show(engine);
		// The engine keeps its controller in a private field, which field() also finds when a
		// superclass declares it.
		controller = (FirelyWallpaperController) field(engine, "_aquarium");
		Engines.run(200);
	}

	/**
	 * Starts at the runtime class and tries each class up the chain, returning the first declared
	 * field with that name; setAccessible lets private fields be read. If no class declares the
	 * name, c turns null past Object and the next lookup throws a NullPointerException.
	 */
	private static Object field(Object o, String name) throws Exception {
		for (Class<?> c = o.getClass();; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
	}

	/**
	 * Size of the _fishes list in the controller's drawing object; the touch checks compare it
	 * before and after one ACTION_DOWN.
	 */
	private int sprites() throws Exception {
		return ((List<?>) field(field(controller, "mDrawing"), "_fishes")).size();
	}

	/**
	 * setAction changes and returns the given intent, so the caller's extras travel with the
	 * action; idling the main looper runs the registered receivers before send returns.
	 */
	private void send(String action, Intent extras) {
		app.sendBroadcast(extras.setAction(action));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The effect travels as its integer schema in the extra named extra, then 200 ms let the
	 * engine draw under it.
	 */
	private void effect(KindEffect kind) throws Exception {
		send(service.getActionChangeWallEffect(app), new Intent().putExtra("extra", kind.getSchema()));
		Engines.run(200);
	}

	/**
	 * Samples only the centre pixel of the image view's bitmap, for a 320x470 bitmap pixel (160,
	 * 235); the cast throws if the drawable is no BitmapDrawable.
	 */
	private boolean shows(IntPredicate colour) {
		Bitmap view = ((BitmapDrawable) controller.mImgView.getDrawable()).getBitmap();
		return colour.test(view.getPixel(view.getWidth() / 2, view.getHeight() / 2));
	}

	/**
	 * Both events share when as their down time, so they form one 10 ms press at (10, 10).
	 */
	private void tap(long when) {
		engine.onTouchEvent(MotionEvent.obtain(when, when, MotionEvent.ACTION_DOWN, 10, 10, 0));
		engine.onTouchEvent(MotionEvent.obtain(when, when + 10, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	/**
	 * The 450 ms sleep keeps these taps from pairing with an earlier call's taps, since the lock
	 * test shows taps 450 ms apart do not pair. The keyguard is reset to unlocked first, so true
	 * means these two taps, 100 ms apart, locked it.
	 */
	private boolean doubleTapLocks() throws Exception {
		Thread.sleep(450);
		shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(false);
		tap(SystemClock.uptimeMillis());
		tap(SystemClock.uptimeMillis() + 100);
		return app.getSystemService(KeyguardManager.class).isKeyguardLocked();
	}

	@Test
	public void drawsTheStoredWallpaperInEachEffectAndFollowsTheAppsBroadcasts() throws Exception {
		// (0, 0) and (319, 469) are opposite corners of the 320x470 surface; full alpha at both
		// shows the background covers the frame.
		Bitmap frame = holder.lastFrame;
		assertEquals(255, Color.alpha(frame.getPixel(0, 0)));
		assertEquals(255, Color.alpha(frame.getPixel(319, 469)));
		// Red marks the first stored wallpaper's art and yellow marks star sprites.
		assertTrue(Pixels.count(frame, Pixels.RED) > 0);
		assertTrue(Pixels.count(frame, Pixels.YELLOW) > 0);
		int stars = sprites();
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 160, 200, 0));
		assertEquals(stars + 1, sprites());

		// NONE comes last, so the panning and background checks after the loop run under it.
		for (KindEffect kind : new KindEffect[] { KindEffect.ZOOM, KindEffect.PARALLAX, KindEffect.PARALAX_STAR,
				KindEffect.PARALAX_RAIN, KindEffect.RAIN, KindEffect.NONE }) {
			effect(kind);
			Bitmap before = holder.lastFrame;
			assertTrue(kind + " shows the wallpaper", Pixels.count(before, Pixels.RED) > 0);
			// assertEquals on booleans checks both ways: stars only under PARALAX_STAR, blue rain
			// only under RAIN and PARALAX_RAIN, and red wallpaper under every effect.
			boolean starry = kind == KindEffect.PARALAX_STAR, rainy = kind == KindEffect.RAIN || kind == KindEffect.PARALAX_RAIN;
			assertEquals(kind + " stars", starry, Pixels.count(before, Pixels.YELLOW) > 0);
			assertEquals(kind + " rain", rainy, Pixels.count(before, Pixels.BLUE) > 0);
			if (starry || rainy) {
				int n = sprites();
				engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 160, 200, 0));
				assertEquals(kind + " touch", n + 1, sprites());
			}
			// Zoom and parallax must change the picture within 800 ms with no input.
			if (kind == KindEffect.ZOOM || kind == KindEffect.PARALLAX) {
				Engines.run(800);
				assertFalse(kind + " moves by itself", before.sameAs(holder.lastFrame));
			}
		}

		Bitmap before = holder.lastFrame;
		// Arguments are xOffset 0.75, yOffset 0, xOffsetStep 0.25, then the y step and pixel
		// offsets; a 0.25 step gives five pages at 0, 0.25, 0.5, 0.75 and 1, so this moves to the
		// fourth.
		engine.onOffsetsChanged(0.75f, 0, 0.25f, 0, 0, 0);
		assertFalse("NONE pans with the launcher's offsets", before.sameAs(holder.lastFrame));

		// The extra names an asset; green is its art, and no red left means the first wallpaper
		// was fully replaced.
		send(service.getActionChangeBg(app), new Intent().putExtra("extra", "wallpaper2.gif"));
		Engines.run(100);
		engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, 0, 0);
		assertTrue(Pixels.count(holder.lastFrame, Pixels.GREEN) > 0);
		assertEquals(0, Pixels.count(holder.lastFrame, Pixels.RED));

		send(service.getActionAutoChangeWall(app), new Intent().putExtra("extra", true));
		assertTrue(controller.isChangeWall());
		send(service.getActionAutoChangeWall(app), new Intent().putExtra("extra", false));
		assertFalse(controller.isChangeWall());

		// With the stored name pointing at an absent asset, a second engine from the same service,
		// on its own holder, must still draw the first wallpaper.
		Config.setCurrentWallName(app, "missing.gif");
		FirelyWallpaperService.AquariumWallpaperEngine preview = (FirelyWallpaperService.AquariumWallpaperEngine) service.onCreateEngine();
		BitmapSurfaceHolder shown = Engines.show(preview);
		Engines.run(200);
		assertTrue("a lost name falls back to the first wallpaper", Pixels.count(shown.lastFrame, Pixels.RED) > 0);
		preview.onDestroy();
		int width = controller.mImgView.getDrawable().getIntrinsicWidth();
		// The +land qualifier switches resources to landscape; handing the new configuration to
		// the service must change the width of the drawable the controller shows.
		RuntimeEnvironment.setQualifiers("+land");
		service.onConfigurationChanged(app.getResources().getConfiguration());
		assertNotEquals(width, controller.mImgView.getDrawable().getIntrinsicWidth());

		effect(KindEffect.FIREFLIES);
		// The first 100 ms let a draw already under way finish; then the count must stay still for
		// 300 ms while hidden and grow once visible.
		engine.onVisibilityChanged(false);
		Engines.run(100);
		int drawn = holder.frames;
		Engines.run(300);
		assertEquals("hidden, it draws nothing", drawn, holder.frames);
		engine.onVisibilityChanged(true);
		Engines.run(300);
		assertTrue(holder.frames > drawn);

		// Destroying the engine must stop its drawing and unregister exactly one receiver.
		int receivers = shadowOf(app).getRegisteredReceivers().size();
		engine.onDestroy();
		Engines.run(100);
		drawn = holder.frames;
		Engines.run(300);
		assertEquals(drawn, holder.frames);
		assertEquals(receivers - 1, shadowOf(app).getRegisteredReceivers().size());
	}

	@Test
	public void autoChangeMovesToTheNextWallpaperOnceTheIntervalHasPassed() throws Exception {
		// The 2000 ms interval is set before auto-change is switched on, and set records that
		// moment.
		controller.updateTimeChange(2000);
		send(service.getActionAutoChangeWall(app), new Intent().putExtra("extra", true));
		long set = System.currentTimeMillis();
		Engines.run(500);
		assertTrue(shows(Pixels.RED));
		// Polls in 20 ms steps for at most 5 s; green must come no sooner than 2000 ms after set.
		while (!shows(Pixels.GREEN) && System.currentTimeMillis() - set < 5000) {
			Engines.run(20);
		}
		assertTrue(System.currentTimeMillis() - set >= 2000);
		assertTrue(shows(Pixels.GREEN));

		// With auto-change off, even a 100 ms interval over 400 ms must leave green in place.
		send(service.getActionAutoChangeWall(app), new Intent().putExtra("extra", false));
		controller.updateTimeChange(100);
		Engines.run(400);
		assertTrue(shows(Pixels.GREEN));
	}

	@Test
	public void doChangeWallpaperTakesTheNextAssetAndWrapsFromTheLast() {
		// From the first wallpaper, three calls show green, magenta and then red again, so the
		// call after the last asset returns to the first.
		controller.doChangeWallpaper();
		assertTrue(shows(Pixels.GREEN));
		controller.doChangeWallpaper();
		assertTrue(shows(Pixels.MAGENTA));
		controller.doChangeWallpaper();
		assertTrue(shows(Pixels.RED));
	}

	@Test
	public void aQuickDoubleTapLocksOnlyWithKnockLockOnAndTheAppAnActiveAdmin() throws Exception {
		// Only the last of three states locks: knock-lock off, on without admin rights, on with
		// the app as active admin.
		assertFalse("knock-lock is off", doubleTapLocks());
		send(service.getActionToggleKnockLock(app), new Intent().putExtra("extra", true));
		assertFalse("the app is no device admin", doubleTapLocks());

		// Marking the AdminReceiver component active in the shadow device policy manager makes the
		// app an active admin.
		shadowOf(app.getSystemService(DevicePolicyManager.class)).setActiveAdmin(new ComponentName(app, AdminReceiver.class));
		assertTrue(doubleTapLocks());

		// The same two taps as doubleTapLocks but 450 ms apart, which must not lock.
		Thread.sleep(450);
		shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(false);
		tap(SystemClock.uptimeMillis());
		Thread.sleep(450);
		tap(SystemClock.uptimeMillis());
		assertFalse("two slow taps", app.getSystemService(KeyguardManager.class).isKeyguardLocked());

		send(service.getActionToggleKnockLock(app), new Intent().putExtra("extra", false));
		assertFalse(doubleTapLocks());
	}

	@Test
	public void onlyHoldersOfTheAppsSignaturePermissionReachTheSettingsReceivers() throws Exception {
		String permission = "com.ixdalor.waterfallvideolivewall.permission.CHANGE_WALLPAPER_SETTINGS";
		assertEquals(PermissionInfo.PROTECTION_SIGNATURE, app.getPackageManager().getPermissionInfo(permission, 0).protectionLevel);
		// Showing a GIF engine and calling initReceiver add receivers to those from setup; all
		// three must require the signature permission from senders.
		Engines.show(Engines.create(GIFWallpaperService.class));
		service.initReceiver(app, new AdminReceiver(), new String[0]);
		List<ShadowApplication.Wrapper> receivers = shadowOf(app).getRegisteredReceivers();
		assertEquals(3, receivers.size());
		for (ShadowApplication.Wrapper receiver : receivers) {
			assertEquals(permission, receiver.broadcastPermission);
		}
	}

	@Test
	public void initBackgroundAsyntaskShowsAPictureFileInTheBackground() throws Exception {
		// Swapping the default uncaught-exception handler collects crashes on any thread the load
		// uses; the old one is restored before asserting.
		List<Throwable> crashes = new ArrayList<>();
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		controller.initBackgroundAsyntask(app, 0, "/no/such/picture.png");
		Engines.run(300);
		Thread.setDefaultUncaughtExceptionHandler(handler);
		assertEquals("a missing file changes nothing", Arrays.asList(), crashes);
		assertTrue(shows(Pixels.RED));

		// PNG is lossless, so the centre pixel can be compared exactly with Color.BLUE.
		File file = File.createTempFile("background", ".png");
		Bitmap blue = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
		blue.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(file)) {
			blue.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		controller.initBackgroundAsyntask(app, 0, file.getPath());
		// Polls up to 50 times in 20 ms steps, about one second, for the picture to appear.
		for (int i = 0; i < 50 && !shows(c -> c == Color.BLUE); i++) {
			Engines.run(20);
		}
		assertTrue(shows(c -> c == Color.BLUE));
	}
}
