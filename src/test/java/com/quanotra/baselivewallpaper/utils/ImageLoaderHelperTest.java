/*
 * Checks ImageLoaderHelper against one-colour PNGs written to temp files. loadImgAsync returns a
 * bitmap decoded below full size, and displayImage with an ImageInfo skips an info equal to the
 * last one. Both a path and a file URL reach the view. shown() waits for the view to get a
 * drawable and reports its top-left pixel.
 */
package com.quanotra.baselivewallpaper.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.quanotra.baselivewallpaper.model.ImageInfo;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import host.Engines;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderHelperTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final ImageLoaderHelper helper = new ImageLoaderHelper(app);

	/**
	 * PNG is lossless, so pixels read back can be compared exactly with the colour written.
	 */
	private static String picture(int colour, int width, int height) throws Exception {
		File file = File.createTempFile("picture", ".png");
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(colour);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getPath();
	}

	/**
	 * Waits up to 100 steps of 20 ms, about 2 s; if no drawable arrives, the cast of null throws
	 * and the test fails.
	 */
	private static int shown(ImageView view) throws Exception {
		for (int i = 0; i < 100 && view.getDrawable() == null; i++) {
			Engines.run(20);
		}
		return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0);
	}

	@Test
	public void loadImgAsyncLoadsAtHalfTheScreenSize() throws Exception {
		Bitmap bitmap = helper.loadImgAsync("file://" + picture(Color.RED, 640, 940));
		// UIL samples by powers of two: against the 160x235 target (half of 320x470) a 640x940
		// picture decodes at 320x470; a whole-screen target would keep 640x940.
		assertEquals(320, bitmap.getWidth());
		assertEquals(470, bitmap.getHeight());
		assertEquals(Color.RED, bitmap.getPixel(10, 10));
	}

	@Test
	public void displayImageShowsAnInfoOnceUntilAnotherComes() throws Exception {
		ImageView view = new ImageView(app);
		String path = picture(Color.GREEN, 20, 20);
		helper.displayImage(new ImageInfo(path), view);
		assertEquals(Color.GREEN, shown(view));

		// Clearing the drawable makes any reload visible; a new ImageInfo with the same path must
		// leave it empty.
		view.setImageDrawable(null);
		helper.displayImage(new ImageInfo(path), view);
		Engines.run(300);
		assertNull("an equal info is not loaded again", view.getDrawable());

		// A different path must load into the same view.
		helper.displayImage(new ImageInfo(picture(Color.BLUE, 20, 20)), view);
		assertEquals(Color.BLUE, shown(view));
	}

	@Test
	public void displayImageFromAPathOrAUrlShowsIt() throws Exception {
		ImageView view = new ImageView(app);
		helper.displayImage("file://" + picture(Color.YELLOW, 20, 20), view);
		assertEquals(Color.YELLOW, shown(view));

		// A fresh view, since shown() returns at once while the previous picture is still there.
		view = new ImageView(app);
		helper.displayImagefromUrl("file://" + picture(Color.CYAN, 20, 20), view);
		assertEquals(Color.CYAN, shown(view));
	}
}
