/*
 * Shared helpers for the wallpaper tests. show takes an engine through creation, a 320x470 surface
 * and becoming visible, as the system would. run advances real and looper time together.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;

import java.time.Duration;

import org.robolectric.Robolectric;

/** Creates a wallpaper's engine and shows it, as the system does. */
public class Engines {

	public static BitmapSurfaceHolder show(WallpaperService.Engine engine) {
		BitmapSurfaceHolder holder = new BitmapSurfaceHolder(320, 470);
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 320, 470);
		engine.onVisibilityChanged(true);
		return holder;
	}

	public static WallpaperService.Engine create(Class<? extends WallpaperService> service) {
		return Robolectric.setupService(service).onCreateEngine();
	}

	/** Lets ms of wall-clock and looper time pass. */
	public static void run(long ms) throws InterruptedException {
		// Steps round up to 20 ms: run(30) sleeps and idles twice, 40 ms.
		for (long t = 0; t < ms; t += 20) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}
}
