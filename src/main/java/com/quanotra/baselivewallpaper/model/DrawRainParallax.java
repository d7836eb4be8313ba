/*
 * Draws DrawRain's frame but throws away the offsets it is handed and uses those of
 * getParallaxOffset instead, so the background shifts with no offset supplied by the caller.
 */
package com.quanotra.baselivewallpaper.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Handler;

import com.quanotra.baselivewallpaper.KenBurnsView;

import java.util.ArrayList;

import ixdalor.Renderable;

/**
 * PARALAX_RAIN: DrawRain's rain over a background that moves by itself.
 */
public class DrawRainParallax extends DrawRain {

	public DrawRainParallax(Context c, KenBurnsView imgView, Handler handler, ArrayList<Renderable> map) {
		super(c, imgView, handler, map);
	}

	@Override
	public void draw(Canvas c, float xOffset, float yOffset) {
		// Asked for on every draw; the xOffset and yOffset arguments play no part.
		PointF offset = getParallaxOffset();
		super.draw(c, offset.x, offset.y);
	}
}
