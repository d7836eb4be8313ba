package com.quanotra.baselivewallpaper.model;

import android.graphics.Canvas;
import android.os.Handler;

import com.quanotra.baselivewallpaper.KenBurnsView;

/**
 * ZOOM: draws the Ken Burns view, and while started asks for the next frame through the draw
 * callback every fpsMedium ms. The render thread only starts it, at the slow getFps pace.
 */
public class DrawKenburn extends BaseDrawingModel {

	private volatile boolean mStarted;

	public DrawKenburn(KenBurnsView imgView, Handler handler) {
		super(imgView, handler);
	}

	@Override
	public void draw(Canvas canvas, float xOffset, float yOffset) {
		super.draw(canvas, xOffset, yOffset);
		renderBackground(canvas, 0, 0);
		if (mStarted) {
			mHandler.removeCallbacks(getmDrawCallBack());
			mHandler.postDelayed(getmDrawCallBack(), fpsMedium);
		}
	}

	@Override
	public long getFps() {
		return TIME_FREQUENCY_CHANGE_WALL;
	}

	@Override
	public void stop() {
		mStarted = false;
		mHandler.removeCallbacks(getmDrawCallBack());
	}

	@Override
	public void start() {
		mStarted = true;
	}
}
