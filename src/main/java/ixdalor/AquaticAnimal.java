package ixdalor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;

/**
 * A creature of the scene, drawn by its TwinkleSprite.
 */
public class AquaticAnimal implements Renderable {

	private final Context mContext;
	private TwinkleSprite mSprite;

	public AquaticAnimal(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	/**
	 * @param maxScale the scale the sprite starts at, from 0 to 1
	 * @param rotate degrees it turns each frame
	 * @param status TwinkleSprite.STATUS_ONCE or TwinkleSprite.STATUS_LOOP
	 */
	public void initialize(Bitmap bitmap, float maxScale, Point startPosition, float rotate, int status) {
		mSprite = new TwinkleSprite(bitmap, maxScale, startPosition, rotate, status);
	}

	@Override
	public void render(Canvas canvas) {
		mSprite.render(canvas);
	}

	public TwinkleSprite getSprite() {
		return mSprite;
	}
}
