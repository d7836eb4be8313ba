package ixdalor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;

/**
 * A big drop. With a maxFall it is a drop on the glass: it slides down maxFall times its own
 * height, then canDestroy. Without one it falls for ever, as the scene's rain does.
 */
public class RainBigSprite extends RainSprite {

	private final float mMaxFall;
	private float mFallen;

	public RainBigSprite(Context context, int drawable, float scaleX, float scaleY, PointF start, float rotate,
			float speed, float driftX) {
		this(context, drawable, scaleX, scaleY, start, rotate, speed, 0, driftX);
	}

	public RainBigSprite(Context context, int drawable, float scaleX, float scaleY, PointF start, float rotate,
			float speed, float maxFall, float driftX) {
		super(context, drawable, scaleX, scaleY, start, rotate, speed, driftX);
		mMaxFall = maxFall * mBitmap.getHeight() * scaleY;
	}

	@Override
	public void render(Canvas canvas) {
		super.render(canvas);
		mFallen += mSpeed;
	}

	@Override
	public boolean canDestroy() {
		return mMaxFall > 0 && mFallen >= mMaxFall;
	}
}
