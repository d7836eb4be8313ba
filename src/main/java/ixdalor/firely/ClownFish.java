/*
 * Builds a clownfish sprite by decoding a drawable resource into a bitmap and passing it, with
 * scale, start position, rotation and status, to the AquaticAnimal initializer; drawing is left to
 * the base class.
 */
package ixdalor.firely;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;

import ixdalor.AquaticAnimal;
import ixdalor.FirelyWallpaperController;

public class ClownFish extends AquaticAnimal {

	public ClownFish(Context context, FirelyWallpaperController aquarium, float maxScale,
			Point startPosition, int drawableId, float rotate, int status) {
		super(context);
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// Default options let Android scale the decoded bitmap to the screen density.
		Bitmap clownFish = BitmapFactory.decodeResource(getContext()
				.getResources(), drawableId, options);
		// The bitmap must be decoded first, since initialize receives it as the sprite image.
		initialize(clownFish, maxScale, startPosition, rotate, status);
	}
	
	
	/**
	 * Same decoding and initialization as the constructor above, without the controller argument.
	 */
	public ClownFish(Context context, float maxScale, Point startPosition, int drawableId, float rotate, int status) {
		super(context);
		final BitmapFactory.Options options = new BitmapFactory.Options();
		Bitmap clownFish = BitmapFactory.decodeResource(getContext().getResources(), drawableId, options);
		initialize(clownFish, maxScale, startPosition, rotate, status);
	}


	@Override
	public void render(Canvas canvas) {
		// Drawing is handled entirely by the base class.
		super.render(canvas);
	}


}
