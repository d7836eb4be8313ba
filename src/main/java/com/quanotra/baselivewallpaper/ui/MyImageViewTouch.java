/*
 * Zoomable image view that offers each touch to an optional callback first, unless a pinch is in
 * progress; when the callback returns true, the zoom handling is skipped.
 */
package com.quanotra.baselivewallpaper.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

public class MyImageViewTouch extends ImageViewTouch {

    private OnTouchListenerCallback mCallback;

    public MyImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTouchListenerCallback(OnTouchListenerCallback callback) {
        mCallback = callback;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mCallback != null && !mScaleDetector.isInProgress() && mCallback.onTouch(this, event)) {
            // Returning false reports that this view did not handle the event.
            return false;
        }
        return super.onTouchEvent(event);
    }

    public interface OnTouchListenerCallback {
        boolean onTouch(View v, MotionEvent event);
    }
}
