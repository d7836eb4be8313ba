/*
 * The start: runs the app in its host, Android, played by Robolectric. It launches the launcher
 * activity and prints what the screen shows, then creates each live wallpaper that the manifest
 * declares as the system does and lets it draw. The screen and one frame of each wallpaper are
 * saved as PNGs under target/. Run it with the README's start command.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.ixdalor.waterfallvideolivewall.MainActivity;
import com.ixdalor.waterfallvideolivewall.R;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		// setup drives the activity through create, start and resume and makes it visible, so its
		// views are laid out before they are read.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewGroup rows = activity.findViewById(R.id.content_wrapper);
		// Rows can appear after setup; this waits up to 50 rounds of 100 ms, idling the main
		// looper each round so posted work runs, and then goes on with whatever rows exist.
		for (int i = 0; i < 50 && rows.getChildCount() == 0; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("Effect: " + ((TextView) activity.findViewById(R.id.sum_wall_effect)).getText());
		System.out.println("Auto change background: " + ((Switch) activity.findViewById(R.id.btn_switch)).isChecked());
		for (int i = 0; i < rows.getChildCount(); i++) {
			View row = rows.getChildAt(i);
			TextView subtitle = row.findViewById(R.id.txt_subtitle);
			System.out.println("Promoted app: " + ((TextView) row.findViewById(R.id.txt_title)).getText()
					+ (subtitle.getVisibility() == View.VISIBLE ? " - " + subtitle.getText() : ""));
		}
		// The decor view spans the whole window, and its size also sizes each wallpaper's surface
		// below.
		View screen = activity.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		save(shot, "target/screen.png");

		// Every service that answers the wallpaper interface in the manifest is found through the
		// package manager, then driven through create, surface creation, a size change and
		// visibility, as the system does.
		for (ResolveInfo info : activity.getPackageManager()
				.queryIntentServices(new Intent(WallpaperService.SERVICE_INTERFACE), 0)) {
			Class<? extends WallpaperService> service = Class.forName(info.serviceInfo.name)
					.asSubclass(WallpaperService.class);
			WallpaperService.Engine engine = Robolectric.setupService(service).onCreateEngine();
			BitmapSurfaceHolder holder = new BitmapSurfaceHolder(screen.getWidth(), screen.getHeight());
			engine.onCreate(holder);
			engine.onSurfaceCreated(holder);
			engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, screen.getWidth(), screen.getHeight());
			// The engine stays visible for roughly half a second of both real time and main-looper
			// time, so frames drawn on other threads and through posted callbacks can both occur.
			engine.onVisibilityChanged(true);
			for (int i = 0; i < 10; i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			}
			// Hidden before the frame count and last frame are read; onDestroy comes last.
			engine.onVisibilityChanged(false);
			String png = "target/" + service.getSimpleName() + ".png";
			save(holder.lastFrame, png);
			System.out.println(info.serviceInfo.name + ": " + holder.frames + " frames, one saved as " + png);
			engine.onDestroy();
		}
	}

	/**
	 * Writes the bitmap as PNG, where the quality argument has no effect; the target directory
	 * must already exist, or FileOutputStream throws.
	 */
	private static void save(Bitmap bitmap, String path) throws Exception {
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved " + path);
	}
}
