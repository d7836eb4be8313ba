/*
 * Stand-in for android-gif-drawable's GifDrawable, whose decoder is native Android code that
 * can't load on the JVM. It decodes the GIF through the framework's BitmapFactory and shows its
 * first frame.
 */
package pl.droidsonroids.gif;

import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;
import java.io.InputStream;

public class GifDrawable extends BitmapDrawable {

	/**
	 * @throws IOException where the asset can't be opened
	 */
	public GifDrawable(AssetManager assets, String assetName) throws IOException {
		super(null, decode(assets, assetName));
	}

	private static android.graphics.Bitmap decode(AssetManager assets, String assetName) throws IOException {
		try (InputStream in = assets.open(assetName)) {
			return BitmapFactory.decodeStream(in);
		}
	}
}
