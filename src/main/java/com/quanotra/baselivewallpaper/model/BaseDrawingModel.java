/*
 * Base for wallpaper drawing models. It holds the view, handler, background bitmap and that
 * bitmap's center-crop matrix. Subclasses call super.draw first; it runs the auto-change callback
 * once the set interval has passed since the last setBitmap or setAutoChangeWallpaper, and both of
 * those restart the clock. Subclasses supply getFps and start/stop, and choose one of the
 * renderBackground variants.
 */
package com.quanotra.baselivewallpaper.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;

import com.quanotra.baselivewallpaper.KenBurnsView;
import com.quanotra.baselivewallpaper.utils.MiscUtils;

public abstract class BaseDrawingModel {
    protected Handler mHandler;
    private KenBurnsView mImgView;
    protected Bitmap mImgBitmap;
    private Matrix mMatrixCenterDrop;
    protected Matrix matrix;
    final int fpsFast = 16;
    final int fpsSuperFast = 10;
    final int fpsMedium = 33;
    final int fpsSlow = 50;

    private boolean mIsAutoChangeWallpaper = false;
    private long mLastTimeMillisSetWall = 0;
    /**
     * 5*60*1000 = 300000 ms, a default change interval of five minutes.
     */
    static final long TIME_FREQUENCY_CHANGE_WALL = 5*60*1000;
    static final long PARALLAX_PERIOD = 20000;
    private long mTimeChanges = TIME_FREQUENCY_CHANGE_WALL;

    private Runnable mCbAutoChangeWalls;
    private Runnable mDrawCallBack;

    public BaseDrawingModel(KenBurnsView imgView, Handler handler) {
        this.mImgView = imgView;
        this.mHandler = handler;
    }

    public void draw(Canvas canvas, float xOffset, float yOffset) {
        MiscUtils.logcatResult("is auto change wallpaper " + isAutoChangeWallpaper() + " time " + (System.currentTimeMillis() - mLastTimeMillisSetWall));
        // mCbAutoChangeWalls must be set before auto change is enabled. The callback runs on every
        // draw until setBitmap or setAutoChangeWallpaper resets mLastTimeMillisSetWall.
        if (isAutoChangeWallpaper() && System.currentTimeMillis() - mLastTimeMillisSetWall >= mTimeChanges) {
            mCbAutoChangeWalls.run();
        }
    }

    /**
     * Where a background that moves by itself stands now: it goes across the part of the bitmap
     * that overflows the view and back, once every PARALLAX_PERIOD ms.
     */
    protected PointF getParallaxOffset() {
        // Gives a triangle wave: t rises from 0 to 1 over the first 10000 ms, then falls back to
        // 0. At 5000 ms t=0.5, and at 15000 ms t=0.5 too. With a 1080-wide view and a 1440-wide
        // bitmap, x at t=0.5 is (1080-1440)*0.5 = -180, so the offset is negative when the bitmap
        // is larger.
        float t = (float) (System.currentTimeMillis() % PARALLAX_PERIOD) / PARALLAX_PERIOD;
        t = t < 0.5f ? 2 * t : 2 - 2 * t;
        return new PointF((mImgView.getWidth() - mImgBitmap.getWidth()) * t,
                (mImgView.getHeight() - mImgBitmap.getHeight()) * t);
    }

    public abstract long getFps();

    public KenBurnsView getmImgView() {
        return mImgView;
    }

    public void setmImgView(KenBurnsView mImgView) {
        this.mImgView = mImgView;
    }

    /**
     * Draws the view itself, not mImgBitmap. save/restore keeps the translation from leaking into
     * later drawing.
     */
    public void renderBackground(Canvas canvas, float xOffset, float yOffset) {
        canvas.save();
        canvas.translate(xOffset, yOffset);
        mImgView.draw(canvas);
        canvas.restore();
    }

    /**
     * Has no save/restore, so the translation stays on the canvas for everything drawn afterwards.
     */
    public void renderBackground1(Canvas canvas, float xOffset, float yOffset) {
        canvas.translate(xOffset, yOffset);
        canvas.drawBitmap(mImgBitmap, 0f, 0f, null);
    }

    /**
     * setMatrix replaces the canvas's current transform with a pure translation rather than adding
     * to it. The bitmap is drawn unscaled, not with the center-crop matrix.
     */
    public void renderBackground2(Canvas canvas, float xOffset, float yOffset) {
        canvas.save();
        Matrix temp = new Matrix();
        temp.postTranslate(xOffset, yOffset);
        canvas.setMatrix(temp);
        canvas.drawBitmap(mImgBitmap, 0f, 0f, null);
        canvas.restore();
    }

    public Matrix getMatrixCenterDrop() {
        // When the field is null, the matrix is computed each call without being cached.
        return mMatrixCenterDrop == null ? getMatrixCenterDrop(mImgBitmap) : mMatrixCenterDrop;
    }

    // Scales the bitmap to fill the view and centers it, cropping the overflow
    public Matrix getMatrixCenterDrop(Bitmap bm) {
        Matrix m = new Matrix();
        float dx = 0, dy = 0 , scale = 1.0f;
        // Compares aspect ratios by cross-multiplying instead of dividing. Bitmap 2000x1000 on
        // view 1080x1920: 3840000 > 1080000, so the bitmap is wider. Then scale = 1920/1000 =
        // 1.92, and dx = (1080-3840)*0.5 = -1380 centers it horizontally.
        if(bm.getWidth()*getmImgView().getHeight() > getmImgView().getWidth()*bm.getHeight()) {
            scale = (float) getmImgView().getHeight() / (float) bm.getHeight();
            dx = (getmImgView().getWidth() - bm.getWidth() * scale) * 0.5f;
        } else {
            scale = (float) getmImgView().getWidth() / (float) bm.getWidth();
            dy = (getmImgView().getHeight() - bm.getHeight() * scale) * 0.5f;
        }
        m.setScale(scale, scale);
        // Adds 0.5 and truncates toward zero. A dx of -1380 becomes -1379, and 10.6 becomes 11.
        m.postTranslate((int)(dx + 0.5f), (int)(dy + 0.5f));
        return m;
    }

    public Rect computeRectSource(Bitmap bitmap) {
        return new Rect(0,0,bitmap.getWidth(),bitmap.getHeight());
    }

    public boolean isAutoChangeWallpaper() {
        return mIsAutoChangeWallpaper;
    }

    /**
     * Enabling or disabling both restart the interval clock.
     */
    public void setAutoChangeWallpaper(boolean mIsAutoChangeWallpaper) {
        this.mIsAutoChangeWallpaper = mIsAutoChangeWallpaper;
        mLastTimeMillisSetWall = System.currentTimeMillis();
    }

    public Runnable getmCbAutoChangeWalls() {
        return mCbAutoChangeWalls;
    }

    public void setmCbAutoChangeWalls(Runnable mCbAutoChangeWalls) {
        this.mCbAutoChangeWalls = mCbAutoChangeWalls;
    }

    public void setmTimeChanges(long mTimeChanges) {
        this.mTimeChanges = mTimeChanges;
    }

    public Runnable getmDrawCallBack() {
        return mDrawCallBack;
    }

    public void setmDrawCallBack(Runnable mDrawCallBack) {
        this.mDrawCallBack = mDrawCallBack;
    }

    /**
     * The view must already be set, since the matrix is computed from its current size. This also
     * restarts the auto-change clock.
     */
    public void setBitmap(Bitmap bm) {
        this.mImgBitmap = bm;
        mMatrixCenterDrop = getMatrixCenterDrop(mImgBitmap);
        mLastTimeMillisSetWall = System.currentTimeMillis();
    }

    public Bitmap getBitmap(Bitmap bm) {
        return mImgBitmap;
    }

    public abstract void stop();
    public abstract void start();
}
