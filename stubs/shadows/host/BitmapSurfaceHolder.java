/*
 * Host stand-in for a wallpaper's surface: lockCanvas draws into a bitmap of the given size, and
 * unlockCanvasAndPost keeps a copy of it as the last frame.
 */
package host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;

/**
 * Hands out one fixed-size bitmap as every canvas and copies it into lastFrame on each post,
 * counting frames; callbacks, sizing and format calls do nothing, unlike a real surface holder.
 */
public class BitmapSurfaceHolder implements SurfaceHolder {

	private final Bitmap mBitmap;
	private final Surface mSurface = new Surface() {
		@Override
		public boolean isValid() {
			return true;
		}
	};
	public volatile Bitmap lastFrame;
	public volatile int frames;

	public BitmapSurfaceHolder(int width, int height) {
		mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	}

	@Override
	public Canvas lockCanvas() {
		return new Canvas(mBitmap);
	}

	@Override
	public Canvas lockCanvas(Rect dirty) {
		return lockCanvas();
	}

	@Override
	public synchronized void unlockCanvasAndPost(Canvas canvas) {
		lastFrame = mBitmap.copy(Bitmap.Config.ARGB_8888, false);
		frames++;
	}

	@Override
	public Surface getSurface() {
		return mSurface;
	}

	@Override
	public Rect getSurfaceFrame() {
		return new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
	}

	@Override
	public boolean isCreating() {
		return false;
	}

	@Override
	public void addCallback(Callback callback) {
	}

	@Override
	public void removeCallback(Callback callback) {
	}

	@Override
	public void setType(int type) {
	}

	@Override
	public void setFixedSize(int width, int height) {
	}

	@Override
	public void setSizeFromLayout() {
	}

	@Override
	public void setFormat(int format) {
	}

	@Override
	public void setKeepScreenOn(boolean screenOn) {
	}
}
