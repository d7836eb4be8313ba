package ixdalor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;

/**
 * A drop of the scene's rain: its drawable, stretched by scaleX and scaleY and turned by rotate
 * degrees, falls speed pixels and drifts driftX pixels a frame. One that leaves the bottom of the
 * screen comes back from the top at its starting x, so the rain never ends.
 */
public class RainSprite implements Renderable {

	protected Bitmap mBitmap;
	private final Matrix mMatrix = new Matrix();
	private final float mScaleX;
	private final float mScaleY;
	private final float mRotate;
	private final float mStartX;
	protected final float mSpeed;
	private final float mDriftX;
	protected float mX;
	protected float mY;

	public RainSprite(Context context, int drawable, float scaleX, float scaleY, PointF start, float rotate,
			float speed, float driftX) {
		mBitmap = BitmapFactory.decodeResource(context.getResources(), drawable);
		mScaleX = scaleX;
		mScaleY = scaleY;
		mRotate = rotate;
		mStartX = start.x;
		mX = start.x;
		mY = start.y;
		mSpeed = speed;
		mDriftX = driftX;
	}

	@Override
	public void render(Canvas canvas) {
		mMatrix.setScale(mScaleX, mScaleY);
		mMatrix.postRotate(mRotate);
		mMatrix.postTranslate(mX, mY);
		canvas.drawBitmap(mBitmap, mMatrix, null);
		mY += mSpeed;
		mX += mDriftX;
		if (mY > canvas.getHeight()) {
			mY -= canvas.getHeight() + mBitmap.getHeight() * mScaleY;
			mX = mStartX;
		}
	}

	public boolean canDestroy() {
		return false;
	}

	public void destroy() {
		mBitmap = null;
	}
}
