/*
 * A drawing model that has no animation. Each draw runs the base auto-change check, then draws the
 * background bitmap shifted by the offsets if one is set. getFps returns the five-minute change
 * interval, and start/stop do nothing.
 */
package com.quanotra.baselivewallpaper.model;

import android.graphics.Canvas;
import android.os.Handler;

import com.quanotra.baselivewallpaper.KenBurnsView;

public class DrawNone extends BaseDrawingModel {

    public DrawNone(KenBurnsView imgView, Handler handler) {
        super(imgView, handler);
    }

    /**
     * Leaves the view null, so setmImgView must be called before setBitmap.
     */
    public DrawNone() {
        super(null, null);
    }

    @Override
    public void draw(Canvas c, float xOffset, float yOffset) {
        super.draw(c, xOffset, yOffset);
        if (mImgBitmap != null)
            renderBackground2(c, xOffset, yOffset);
    }

    @Override
    public long getFps() {
        return TIME_FREQUENCY_CHANGE_WALL;
    }

    @Override
    public void stop() {

    }

    @Override
    public void start() {

    }
}
