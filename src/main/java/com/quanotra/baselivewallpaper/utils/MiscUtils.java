package com.quanotra.baselivewallpaper.utils;

import android.content.Context;
import android.graphics.Point;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.util.Random;

public class MiscUtils {

	private static final Random RANDOM = new Random();

	public static void logcatResult(String message) {
		Log.d("baselivewallpaper", message);
	}

	/**
	 * A random int from min to max, both included.
	 */
	public static int randInt(int min, int max) {
		return RANDOM.nextInt(max - min + 1) + min;
	}

	/**
	 * The whole display, system bars included.
	 */
	public static Point getRealScreenSize(Context context) {
		Point size = new Point();
		getDisplay(context).getRealSize(size);
		return size;
	}

	/**
	 * The part of the display that apps get.
	 */
	public static Point getScreenSize(Context context) {
		Point size = new Point();
		getDisplay(context).getSize(size);
		return size;
	}

	private static Display getDisplay(Context context) {
		return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	}
}
