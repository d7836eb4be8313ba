/*
 * Colours are tested by channel thresholds rather than exact values, so scaled or blended edges
 * still count.
 */
package host;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.function.IntPredicate;

/** Tells the placeholder art's colours apart in a drawn frame. */
public class Pixels {
	public static final IntPredicate RED = c -> Color.red(c) > 150 && Color.green(c) < 100 && Color.blue(c) < 100;
	public static final IntPredicate GREEN = c -> Color.green(c) > 150 && Color.red(c) < 100 && Color.blue(c) < 120;
	public static final IntPredicate MAGENTA = c -> Color.red(c) > 150 && Color.blue(c) > 150 && Color.green(c) < 100;
	public static final IntPredicate YELLOW = c -> Color.red(c) > 200 && Color.green(c) > 180 && Color.blue(c) < 80;
	public static final IntPredicate BLUE = c -> Color.blue(c) > 200 && Color.red(c) < 60 && Color.green(c) < 150;

	/**
	 * Reads every pixel with getPixel, 150400 calls for a 320x470 frame, and returns how many
	 * pass.
	 */
	public static int count(Bitmap bitmap, IntPredicate colour) {
		int n = 0;
		for (int y = 0; y < bitmap.getHeight(); y++) {
			for (int x = 0; x < bitmap.getWidth(); x++) {
				if (colour.test(bitmap.getPixel(x, y))) {
					n++;
				}
			}
		}
		return n;
	}
}
