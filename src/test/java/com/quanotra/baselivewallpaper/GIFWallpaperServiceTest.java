/*
 * Runs the library's GIF wallpaper engine on a 320x470 bitmap surface. It checks that the GIF
 * animates over a fixed background colour, that a touch adds a star which later disappears, that
 * effect and background broadcasts take hold, and that hiding or destroying the engine stops it.
 * The second test covers a stored name with no asset and a one-frame GIF. frames() advances only
 * looper time, in 40 ms steps, without sleeping.
 */
package com.quanotra.baselivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Movie;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import com.ixdalor.waterfallvideolivewall.MainActivity;
import com.quanotra.baselivewallpaper.model.KindEffect;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import host.BitmapSurfaceHolder;
import host.Engines;
import host.Pixels;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GIFWallpaperServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Crops to the rows from top down and counts yellow there; with 470 rows and top 300 it checks
	 * the bottom 170 rows, below the scene's stars.
	 */
	private static int yellowBelow(Bitmap frame, int top) {
		return Pixels.count(Bitmap.createBitmap(frame, 0, top, frame.getWidth(), frame.getHeight() - top), Pixels.YELLOW);
	}

	private void frames(int n) {
		for (int i = 0; i < n; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
		}
	}

	/**
	 * The wall name may be null, as for the effect change, whose new effect is stored in Config
	 * first.
	 */
	private void broadcast(String action, String wallName) {
		app.sendBroadcast(new Intent(action).putExtra("extra", wallName));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void playsTheStoredGifUnderItsEffectAndFollowsTouchesAndBroadcasts() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		WallpaperService.Engine engine = Engines.create(GIFWallpaperService.class);
		BitmapSurfaceHolder holder = Engines.show(engine);

		// Over 30 steps of 40 ms, about 1.2 s, pixel (42, 235) must be red at least once and not
		// red at least once.
		boolean firstFrame = false, secondFrame = false;
		for (int i = 0; i < 30; i++) {
			Engines.run(40);
			int x = holder.lastFrame.getPixel(42, 235);
			firstFrame |= Pixels.RED.test(x);
			secondFrame |= !Pixels.RED.test(x);
		}
		assertTrue("the GIF's frame changes with time", firstFrame && secondFrame);
		Bitmap frame = holder.lastFrame;
		// Both corners show the fixed background rgb(20, 20, 40) around the GIF.
		assertEquals(Color.rgb(20, 20, 40), frame.getPixel(0, 0));
		assertEquals(Color.rgb(20, 20, 40), frame.getPixel(319, 469));
		assertTrue(Pixels.count(frame, Pixels.YELLOW) > 0);
		// No yellow in the bottom rows yet, so yellow there after the touch at y 400 comes from
		// that touch.
		assertEquals(0, yellowBelow(frame, 300));

		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 160, 400, 0));
		frames(20);
		assertTrue("a touch adds a star", yellowBelow(holder.lastFrame, 300) > 0);
		// 60 more frames, 2.4 s of looper time, must be enough for the star to finish.
		frames(60);
		assertEquals("the star has run its course", 0, yellowBelow(holder.lastFrame, 300));

		// The broadcast carries no extra; the engine takes the new effect from the stored setting.
		Config.setCurrentEffect(app, KindEffect.RAIN.getSchema());
		broadcast(GIFWallpaperService.ACTION_CHANGE_WALLPAPER_EFFECT, null);
		frames(20);
		assertEquals(0, Pixels.count(holder.lastFrame, Pixels.YELLOW));
		assertTrue(Pixels.count(holder.lastFrame, Pixels.BLUE) > 0);

		broadcast(GIFWallpaperService.ACTION_CHANGE_BACKGROUND, "wallpaper2.gif");
		frames(5);
		assertTrue(Pixels.count(holder.lastFrame, Pixels.GREEN) > 0);
		assertEquals(0, Pixels.count(holder.lastFrame, Pixels.RED));
		// A name with no asset keeps the current green wallpaper.
		broadcast(GIFWallpaperService.ACTION_CHANGE_BACKGROUND, "missing.gif");
		frames(5);
		assertTrue(Pixels.count(holder.lastFrame, Pixels.GREEN) > 0);

		engine.onVisibilityChanged(false);
		int drawn = holder.frames;
		frames(10);
		assertEquals(drawn, holder.frames);

		int receivers = shadowOf(app).getRegisteredReceivers().size();
		// Destroying the engine must unregister exactly one receiver.
		engine.onDestroy();
		assertEquals(receivers - 1, shadowOf(app).getRegisteredReceivers().size());
	}

	@Test
	public void aLostNameFallsBackToTheFirstGifAndASingleFrameGifKeepsDrawing() throws Exception {
		Config.setCurrentWallName(app, "missing.gif");
		WallpaperService.Engine engine = Engines.create(GIFWallpaperService.class);
		BitmapSurfaceHolder holder = Engines.show(engine);
		frames(3);
		assertTrue(Pixels.count(holder.lastFrame, Pixels.RED) > 0);
		engine.onDestroy();

		// A 20x20 all-blue one-frame GIF is written with ImageIO and set on the engine's private
		// movie field before showing; more than one frame drawn shows it is redrawn despite having
		// no second frame.
		BufferedImage blue = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB);
		Graphics paint = blue.getGraphics();
		paint.setColor(java.awt.Color.BLUE);
		paint.fillRect(0, 0, 20, 20);
		ByteArrayOutputStream gif = new ByteArrayOutputStream();
		ImageIO.write(blue, "gif", gif);
		engine = Engines.create(GIFWallpaperService.class);
		// getDeclaredField looks only on the engine's own class, so the field must be declared
		// there.
		Field movie = engine.getClass().getDeclaredField("movie");
		movie.setAccessible(true);
		movie.set(engine, Movie.decodeStream(new ByteArrayInputStream(gif.toByteArray())));
		holder = Engines.show(engine);
		frames(3);
		assertTrue(holder.frames > 1);
		assertTrue(Pixels.count(holder.lastFrame, Pixels.BLUE) > 0);
	}
}
