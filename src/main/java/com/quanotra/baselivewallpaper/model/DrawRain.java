/*
 * Draws the background, then a caller-owned list of rain sprites, then an overlay bitmap stretched
 * over width x height. start decodes the overlay and stop releases it, so draw needs start to have
 * been called. During draw, sprites that report canDestroy are destroyed and removed from the
 * list.
 */
package com.quanotra.baselivewallpaper.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;

import com.quanotra.baselivewallpaper.KenBurnsView;
import com.quanotra.baselivewallpaper.R;

import java.util.ArrayList;

import ixdalor.RainBigSprite;
import ixdalor.RainSprite;
import ixdalor.Renderable;

public class DrawRain extends BaseDrawingModel {

    Matrix matrixTemp;
    protected Paint mPaint;
    protected Context mContext;
    /**
     * This is the caller's list, not a copy. Every element must be a RainSprite, since draw casts
     * each one.
     */
    protected ArrayList<Renderable> _fishes;

    protected Bitmap mBitmap;
    private int width;
    private int height;

    public DrawRain(Context c, KenBurnsView imgView, Handler handler
            , final ArrayList<Renderable> map) {
        super(imgView, handler);
        this.mContext = c;
        mPaint = new Paint();
        mPaint.setAntiAlias(false);
        _fishes = map;
        matrixTemp = new Matrix();
        // The size is read once here. Later changes to the view's size are not picked up.
        this.width = imgView.getWidth();
        this.height = imgView.getHeight();
    }

    /**
     * This constructor leaves mPaint and matrixTemp null and has no view.
     */
    public DrawRain(Context c, final ArrayList<Renderable> map, int w, int h) {
        super(null, null);
        this.mContext = c;
        _fishes = map;
        this.width = w;
        this.height = h;
    }

    @Override
    public void draw(Canvas c, float xOffset, float yOffset) {
        super.draw(c, xOffset, yOffset);
        if (mImgBitmap != null)
            renderBackground2(c, xOffset, yOffset);
        int sizefishes = _fishes.size();
        RainSprite s;
        // Drop finished sprites, render the rest
        for (int i = 0; i < sizefishes; i++) {
            Renderable f = _fishes.get(i);
            s = (RainSprite) f;
            if (s.canDestroy()) {
                s.destroy();
                // Removing index i shifts later elements down. Decrementing i and sizefishes makes
                // the loop examine the shifted element at the same index.
                _fishes.remove(i);
                i--;
                sizefishes--;
            } else
                f.render(c);
        }

        // Scales the whole overlay to the stored size. A 512x512 overlay on 1080x1920 is stretched
        // unevenly: 2.11x across and 3.75x down.
        c.drawBitmap(mBitmap, new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight())
                , new Rect(0, 0, width, height), null);
    }

    @Override
    public long getFps() {
        return fpsSuperFast;
    }

    public void addSprite(RainBigSprite fish) {
        this._fishes.add(fish);
    }

    @Override
    public void stop() {
        // Drops the overlay reference. draw needs start to run again before it can be used.
        mBitmap = null;
    }

    @Override
    public void start() {
        mBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.water_glass2);
    }
}
