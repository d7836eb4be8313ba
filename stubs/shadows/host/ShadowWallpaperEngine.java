/*
 * Host stand-in for the surface that the system attaches to a wallpaper engine, which Robolectric
 * cannot attach: getSurfaceHolder() answers the holder that the engine's onCreate was given.
 * Registered for every Robolectric run in robolectric.properties.
 */
package host;

import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WallpaperService.Engine.class)
public class ShadowWallpaperEngine {

	private SurfaceHolder mHolder;

	@Implementation
	protected void onCreate(SurfaceHolder surfaceHolder) {
		mHolder = surfaceHolder;
	}

	@Implementation
	protected SurfaceHolder getSurfaceHolder() {
		return mHolder;
	}
}
