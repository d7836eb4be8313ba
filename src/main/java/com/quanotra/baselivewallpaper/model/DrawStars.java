/*
 * Draws the background, then a caller-owned list of renderables in which each element must be an
 * AquaticAnimal. An entry is destroyed and removed during draw once its sprite reports canDestroy;
 * the rest are rendered in list order. getFps returns a fixed 40, and start/stop do nothing.
 */
package com.quanotra.baselivewallpaper.model;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;

import com.quanotra.baselivewallpaper.KenBurnsView;
import com.quanotra.baselivewallpaper.R;

import java.util.ArrayList;

import ixdalor.AquaticAnimal;
import ixdalor.Renderable;
import ixdalor.firely.ClownFish;

public class DrawStars extends BaseDrawingModel {

    final int []stars = {R.drawable.star1, R.drawable.star2, R.drawable.star3
            , R.drawable.star4, R.drawable.star5, R.drawable.star6
            , R.drawable.star7, R.drawable.star8, R.drawable.star9};

    protected Context mContext;
    ArrayList<Renderable> _fishes;

    public DrawStars(Context c, KenBurnsView imgView, Handler handler
            , final ArrayList<Renderable> map) {
        super(imgView, handler);
        _fishes = map;
        mContext = c;

    }

    /**
     * Leaves the view and handler null, so setmImgView must be called before setBitmap.
     */
    public DrawStars(Context c, final ArrayList<Renderable> map) {
        super(null, null);
        _fishes = map;
        mContext = c;
    }

    @Override
    public void draw(Canvas c, float xOffset, float yOffset) {
        super.draw(c, xOffset, yOffset);
        if (mImgBitmap != null)
            renderBackground2(c, xOffset, yOffset);
        int sizefishes = _fishes.size();
        AquaticAnimal s;
        // Drop finished sprites, render the rest
        for (int i =0; i< sizefishes; i++) {
            Renderable f = _fishes.get(i);
            s = (AquaticAnimal) f;
            if (s.getSprite().canDestroy()) {
                s.getSprite().destroy();
                // Removal shifts later entries down. Decrementing i and sizefishes makes the loop
                // recheck the same index.
                _fishes.remove(i);
                i--;
                sizefishes--;
            } else
                f.render(c);
        }
    }

    public void updateMatrix(Canvas c) {

    }

    @Override
    public long getFps() {
        return 40;
    }

    public void addSprite(ClownFish fish) {
        this._fishes.add(fish);
    }


    /**
     * Returns the live list, so changes made by the caller show up on the next draw.
     */
    public ArrayList<Renderable> getFishes() {
        return _fishes;
    }

    @Override
    public void stop() {

    }

    @Override
    public void start() {

    }
}
