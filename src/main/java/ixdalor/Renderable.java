package ixdalor;

import android.graphics.Canvas;

/**
 * A sprite of an effect: each frame draws it once.
 */
public interface Renderable {
	void render(Canvas canvas);
}
