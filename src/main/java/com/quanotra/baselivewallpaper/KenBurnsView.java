package com.quanotra.baselivewallpaper;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.ImageView;

/**
 * An ImageView that, drawn frame after frame, zooms slowly into its image and back out while the
 * zoom's centre travels from the top left corner to the bottom right and back.
 */
public class KenBurnsView extends ImageView {

	static final long PERIOD = 20000;
	static final float MAX_ZOOM = 0.3f;
	private long mStartTime = System.currentTimeMillis();

	public KenBurnsView(Context context) {
		super(context);
	}

	/**
	 * Starts the movement anew, from the unzoomed image.
	 */
	public void reset() {
		mStartTime = System.currentTimeMillis();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float t = (float) ((System.currentTimeMillis() - mStartTime) % PERIOD) / PERIOD;
		t = t < 0.5f ? 2 * t : 2 - 2 * t;
		float scale = 1 + MAX_ZOOM * t;
		canvas.save();
		canvas.scale(scale, scale, getWidth() * t, getHeight() * t);
		super.onDraw(canvas);
		canvas.restore();
	}
}
