/*
 * Ignores the offsets the caller passes and draws as DrawNone does with the ones getParallaxOffset
 * returns, asking to be rendered every fpsMedium ms instead of at the parent's pace.
 */
package com.quanotra.baselivewallpaper.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Handler;

import com.quanotra.baselivewallpaper.KenBurnsView;

/**
 * PARALLAX: the background moves by itself, see getParallaxOffset.
 */
public class DrawParallax extends DrawNone {

	public DrawParallax(Context c, KenBurnsView imgView, Handler handler) {
		super(imgView, handler);
	}

	@Override
	public void draw(Canvas c, float xOffset, float yOffset) {
		// Fetched on every draw, so the offset can change from frame to frame.
		PointF offset = getParallaxOffset();
		super.draw(c, offset.x, offset.y);
	}

	@Override
	public long getFps() {
		return fpsMedium;
	}
}
