/*
 * Draws the star and rain scenes straight onto a 100x100 canvas, one frame per draw call and no
 * clock. The tests check that a sprite added by touch leaves the shared list after one run while
 * the scene's own sprites stay.
 */
package ixdalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;

import com.quanotra.baselivewallpaper.R;
import com.quanotra.baselivewallpaper.model.DrawRain;
import com.quanotra.baselivewallpaper.model.DrawStars;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import host.Pixels;
import ixdalor.firely.ClownFish;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpritesTest {

	private final Context c = RuntimeEnvironment.getApplication();
	private final Bitmap screen = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
	private final Canvas canvas = new Canvas(screen);

	@Test
	public void aTouchStarPlaysOnceWhileTheSceneStarsTwinkleOn() {
		// addSprite puts the touch star into this same list and drawing removes it once finished,
		// which the loop watches with contains.
		ArrayList<Renderable> sprites = new ArrayList<>();
		ClownFish scene = new ClownFish(c, 0.0f, new Point(50, 50), R.drawable.star1, 0.8f, 2);
		sprites.add(scene);
		DrawStars stars = new DrawStars(c, sprites);
		ClownFish touch = new ClownFish(c, 0.1f, new Point(20, 20), R.drawable.star2, 1.0f, 1);
		// Growing from 0.1 to 1 takes 30 steps of 0.03 and shrinking to 0 about 33 more, roughly
		// 63 frames.
		touch.getSprite().toggleZoomIn(true);
		touch.getSprite().setmDeltaScale(0.03f);
		stars.addSprite(touch);

		int frames = 0;
		while (sprites.contains(touch) && frames < 1000) {
			stars.draw(canvas, 0, 0);
			frames++;
		}
		assertTrue("it grows from 0.1 to 1 and shrinks to 0 in steps of 0.03", frames > 60 && frames < 70);
		// A thousand more frames must leave the scene's own star in place.
		for (int i = 0; i < 1000; i++) {
			stars.draw(canvas, 0, 0);
		}
		assertEquals(1, sprites.size());
	}

	@Test
	public void aTouchDropRunsItsCourseWhileTheRainFallsOnFromTheTop() {
		ArrayList<Renderable> sprites = new ArrayList<>();
		sprites.add(new RainSprite(c, R.drawable.rain12, 4, 2, new PointF(10, 0), 0, 30, 3));
		DrawRain rain = new DrawRain(c, sprites, 100, 100);
		rain.start();
		RainBigSprite drop = new RainBigSprite(c, R.drawable.water_drop3, 1, 1, new PointF(50, 0), 0, 1, 3, 0);
		rain.addSprite(drop);

		int frames = 0, rainShown = 0;
		while (frames < 1000) {
			// Cleared to black each frame, so hasRain sees only this frame's drawing.
			screen.eraseColor(Color.BLACK);
			rain.draw(canvas, 0, 0);
			frames++;
			// The drop must be gone by frame 43; later frames count toward rain seen.
			if (sprites.contains(drop)) {
				assertTrue(frames <= 43);
			} else if (hasRain(screen)) {
				rainShown++;
			}
		}
		assertEquals(1, sprites.size());
		assertTrue("the rain comes back from the top", rainShown > 100);
	}

	/**
	 * A single matching pixel is enough to count the frame as showing rain.
	 */
	private static boolean hasRain(Bitmap b) {
		return Pixels.count(b, pixel -> Color.red(pixel) > 150 && Color.blue(pixel) > 200) > 0;
	}
}
