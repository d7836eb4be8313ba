/*
 * Checks that MyImageViewTouch hands each touch to its callback first. A callback returning true
 * takes the event, so onTouchEvent reports nothing handled and the scale stays. One returning
 * false lets a double tap zoom in.
 */
package com.quanotra.baselivewallpaper.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.Engines;

@RunWith(RobolectricTestRunner.class)
public class MyImageViewTouchTest {

	private final MyImageViewTouch view = new MyImageViewTouch(RuntimeEnvironment.getApplication(), null);
	private final List<Integer> seen = new ArrayList<>();

	/**
	 * Two down/up pairs at (100, 100), 100 ms apart, each up 20 ms after its down; 600 ms then let
	 * delayed gesture handling and zooming run.
	 */
	private List<Boolean> doubleTap() throws Exception {
		List<Boolean> handled = new ArrayList<>();
		long t = SystemClock.uptimeMillis();
		for (long at : new long[] { t, t + 100 }) {
			handled.add(view.onTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 100, 100, 0)));
			handled.add(view.onTouchEvent(MotionEvent.obtain(at, at + 20, MotionEvent.ACTION_UP, 100, 100, 0)));
		}
		Engines.run(600);
		return handled;
	}

	/**
	 * measure reads the raw 200 as an UNSPECIFIED spec of size 200; layout then fixes the 200x200
	 * bounds the 100x100 bitmap is fitted into.
	 */
	private void image() {
		view.setImageBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
		view.measure(200, 200);
		view.layout(0, 0, 200, 200);
	}

	@Test
	public void aCallbackThatTakesTheTouchKeepsItFromZooming() throws Exception {
		view.setOnTouchListenerCallback((v, event) -> seen.add(event.getAction()));
		image();
		float scale = view.getScale();
		List<Boolean> handled = doubleTap();
		assertEquals(4, seen.size());
		assertFalse(handled.contains(true));
		assertEquals(scale, view.getScale(), 0.001f);
	}

	@Test
	public void aTouchTheCallbackLeavesZoomsAsImageViewTouchDoes() throws Exception {
		// List.add returns true, so the negation makes the callback decline every event.
		view.setOnTouchListenerCallback((v, event) -> !seen.add(event.getAction()));
		image();
		float scale = view.getScale();
		List<Boolean> handled = doubleTap();
		assertEquals(4, seen.size());
		assertTrue(handled.contains(true));
		assertTrue(view.getScale() > scale);
	}
}
