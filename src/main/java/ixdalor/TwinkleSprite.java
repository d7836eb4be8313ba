/*
 * Each render draws the bitmap at its current scale and angle, then advances both for the next
 * frame. After destroy the bitmap is gone, so render must not be called again.
 */
package ixdalor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;

/**
 * A bitmap centred on a point that turns and grows from scale 0 to 1 and shrinks back, by
 * mDeltaScale a frame. STATUS_LOOP twinkles for ever; STATUS_ONCE grows and shrinks once, then
 * canDestroy.
 */
public class TwinkleSprite {

	public static final int STATUS_ONCE = 1;
	public static final int STATUS_LOOP = 2;

	private Bitmap mBitmap;
	private final Point mPosition;
	private final float mRotate;
	private final int mStatus;
	private final Matrix mMatrix = new Matrix();
	private float mScale;
	private float mAngle;
	private float mDeltaScale = 0.02f;
	private boolean mZoomIn = true;
	private boolean mFinished;

	public TwinkleSprite(Bitmap bitmap, float startScale, Point position, float rotate, int status) {
		mBitmap = bitmap;
		mScale = startScale;
		mPosition = position;
		mRotate = rotate;
		mStatus = status;
	}

	public void render(Canvas canvas) {
		// Centring the bitmap on the origin first makes scaling and rotation pivot on its middle,
		// which the last translate then places on mPosition.
		mMatrix.setTranslate(-mBitmap.getWidth() / 2f, -mBitmap.getHeight() / 2f);
		mMatrix.postScale(mScale, mScale);
		mMatrix.postRotate(mAngle);
		mMatrix.postTranslate(mPosition.x, mPosition.y);
		canvas.drawBitmap(mBitmap, mMatrix, null);
		next();
	}

	private void next() {
		// With the default delta of 0.02, a sprite starting at scale 0 takes about 50 frames to
		// reach 1 and about 50 more to shrink back to 0; with rotate 7, an angle of 357 wraps to
		// 4.
		mAngle = (mAngle + mRotate) % 360;
		mScale += mZoomIn ? mDeltaScale : -mDeltaScale;
		if (mScale >= 1) {
			mScale = 1;
			mZoomIn = false;
		} else if (mScale <= 0) {
			// A looping sprite just starts growing again; a once sprite is also flagged finished
			// here, at scale 0, and stays finished.
			mScale = 0;
			mZoomIn = true;
			mFinished = mStatus == STATUS_ONCE;
		}
	}

	public void toggleZoomIn(boolean zoomIn) {
		mZoomIn = zoomIn;
	}

	public void setmDeltaScale(float deltaScale) {
		mDeltaScale = deltaScale;
	}

	public boolean canDestroy() {
		return mFinished;
	}

	public void destroy() {
		mBitmap = null;
	}
}
