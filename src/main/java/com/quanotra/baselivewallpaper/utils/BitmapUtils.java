package com.quanotra.baselivewallpaper.utils;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

	/**
	 * Decodes an asset, or returns null where it can't be read.
	 */
	public static Bitmap getBitmapFromAsset(AssetManager assetManager, String path) {
		try (InputStream in = assetManager.open(path)) {
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			return null;
		}
	}
}
