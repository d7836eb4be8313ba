/*
 * Runs a live wallpaper that plays an animated GIF asset, scaled to cover the screen, and draws a
 * sprite effect over it. The service decodes the asset named by Config.getCurrentWallName and
 * hands it to an engine, which builds a drawing model (stars, rain or none) from the stored
 * effect. While visible, the engine posts a draw runnable to its Handler, draws one frame and
 * reposts itself after frameDuration ms. Touches add sprites to the active model, and a registered
 * receiver rebuilds the effect or swaps the GIF when the matching broadcast arrives.
 */
package com.quanotra.baselivewallpaper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Movie;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.quanotra.baselivewallpaper.model.BaseDrawingModel;
import com.quanotra.baselivewallpaper.model.DrawNone;
import com.quanotra.baselivewallpaper.model.DrawRain;
import com.quanotra.baselivewallpaper.model.DrawStars;
import com.quanotra.baselivewallpaper.model.KindEffect;
import com.quanotra.baselivewallpaper.utils.ComponentUtil;
import com.quanotra.baselivewallpaper.utils.MiscUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import ixdalor.RainBigSprite;
import ixdalor.RainSprite;
import ixdalor.Renderable;
import ixdalor.firely.ClownFish;

public class GIFWallpaperService extends WallpaperService {

	public static final String ACTION_CHANGE_BACKGROUND = "action_change_background";
	public static final String ACTION_CHANGE_WALLPAPER_EFFECT = "action_change_wallpaper_effect";
	public static final String ACTION_STOP = "action_stop";
	public static final String ACTION_CHANGE_TIME = "action_change_time";
	public static final String ACTION_TOGGLE_AUTO_CHANGE_WALLPAPER = "action_toggle_auto_change_wall";
	public static final String ACTION_TOGGLE_KNOCK_LOCK = "action_toggle_enable_knock_lock";

	/**
	 * Get Action change background.
	 * @param context
	 * @return
	 */
	public String getActionChangeBg(Context context){
		return ACTION_CHANGE_BACKGROUND;
	}

	/**
	 * Get Action change wallpaper effect.
	 * @param context
	 * @return
	 */
	public String getActionChangeWallEffect(Context context){
		return ACTION_CHANGE_WALLPAPER_EFFECT;
	}
	
	/**
	 * Get Action auto change wallpaper.
	 * @param context
	 * @return
	 */
	public String getActionAutoChangeWall(Context context){
		return ACTION_TOGGLE_AUTO_CHANGE_WALLPAPER;
	}
	
	/**
	 * Get Action KNOCK LOCKSCREEN.
	 * @param context
	 * @return
	 */
	public String getActionToggleKnockLock(Context context){
		return ACTION_TOGGLE_KNOCK_LOCK;
	}
	
	public String getActionStop(Context context){
		return ACTION_STOP;
	}
	
	
	
	@Override
	public Engine onCreateEngine() {
		GIFWallpaperEngine engine = null;
		Movie movie;
		// The asset path is "wallpapers/" plus the stored wallpaper name. A name that can't be
		// opened falls back to the first asset, as MainActivity does.
		try {
			InputStream in;
			try {
				in = getResources().getAssets().open("wallpapers/" + getResourceName());
			} catch (IOException e) {
				in = getResources().getAssets().open("wallpapers/" + getResources().getAssets().list("wallpapers")[0]);
			}
			movie = Movie.decodeStream(in);
			in.close();
			// The application context is kept by the engine for registering and later
			// unregistering its receiver, so both calls use the same context.
			engine = new GIFWallpaperEngine(getApplicationContext(), movie);
		} catch (IOException e) {
			Log.d("GIF", "Could not load asset");
		}
		return engine;
	}

	public String getResourceName() {
		return Config.getCurrentWallName(this);
	}

	private class GIFWallpaperEngine extends Engine {

		private int width, height;
		/**
		 * Delay in milliseconds between frames; 40 ms gives about 25 frames a second, and
		 * initDrawing replaces it with the model's getFps value.
		 */
		private int frameDuration = 40;
		private SurfaceHolder holder;
		private boolean visible;
		private Handler handler;
		private Movie movie;
		private Matrix matrix;
		/**
		 * Initial sprites handed to the drawing model; initDrawing clears and refills it each time
		 * the effect is rebuilt.
		 */
		private ArrayList<Renderable> _fishes;
		private float mDownX;
		private float mDownY;
		private Context mContext;
		private BaseDrawingModel mDrawing;
		private KindEffect mKind;
		private SettingChangedReceiver mReceiver;
		// star drawables
		final int[] stars = { R.drawable.star1, R.drawable.star2,
				R.drawable.star3, R.drawable.star4, R.drawable.star5,
				R.drawable.star6, R.drawable.star7, R.drawable.star8,
				R.drawable.star9 };

		// waterDrop drawables
		final int[] waterDropRes = { R.drawable.water_drop3,
				R.drawable.water_drop4, R.drawable.water_drop5 };

		public void updateKindEffect() {
			mKind = KindEffect
					.fromInt(Config.getCurrentEffect(mContext));
		}

		public KindEffect getMode() {
			return mKind;
		}

		/**
		 * The Handler binds to the thread that builds the engine, and every frame is posted
		 * through it.
		 */
		public GIFWallpaperEngine(Context context, Movie movie) {
			super();
			this.mContext = context;
			this.movie = movie;
			handler = new Handler();
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			holder = surfaceHolder;
			mReceiver = new SettingChangedReceiver();
			IntentFilter filter = new IntentFilter();
			// Only the effect-change and background-change actions are registered, so these are
			// the only broadcasts onReceive sees.
			filter.addAction(getActionChangeWallEffect(mContext));
			filter.addAction(getActionChangeBg(mContext));
			mContext.registerReceiver(mReceiver, filter, ComponentUtil.getSettingsPermission(mContext), null);
			Point p = MiscUtils.getRealScreenSize(mContext);
			width = p.x;
			height = p.y;

			matrix = getMatrixCenterDrop(width, height, movie.width(),
					movie.height());

			_fishes = new ArrayList<Renderable>();

			initDrawing();
		}

		public void initDrawing() {
			this.updateKindEffect();

			// Effect Firely
			_fishes.clear();
			// mKind decides both the model type and which touch handler runs, so the DrawStars and
			// DrawRain casts in addSprite and addWaterDrop match the model built here.
			if (mKind == KindEffect.FIREFLIES) {
				addFishes();
				mDrawing = new DrawStars(mContext, _fishes);
				frameDuration = (int) mDrawing.getFps();
			}
			// Add rain to sky
			else if (mKind == KindEffect.RAIN) {
				// Two rain columns, one with x in 50 to 100 and one in 200 to 300, each starting
				// at a random height on the screen.
				addRain(MiscUtils.randInt(50, 100), MiscUtils.randInt(0, height));
				addRain(MiscUtils.randInt(200, 300), MiscUtils.randInt(0, height));

				// Add BigRain to sky
				addBigRain();

				mDrawing = new DrawRain(mContext, _fishes, width, height);
				frameDuration = (int) mDrawing.getFps();
			} else {
				mDrawing = new DrawNone();
				frameDuration = 40;
			}
		}

		private Runnable drawGIF = new Runnable() {
			public void run() {
				draw();
			}
		};

		private void draw() {
			// Drawing happens only while visible and the surface is valid; otherwise nothing is
			// posted again, which ends the frame loop until onVisibilityChanged posts it anew.
			if (visible) {
				if (holder.getSurface() != null) {
					if (holder.getSurface().isValid()) {
						Canvas canvas = holder.lockCanvas(null);
						draw(canvas);
					}
				}
			}
		}

		private void draw(Canvas canvas) {
			int duration = movie.duration();
			if (matrix == null) {
				// Scale the GIF to cover the screen, centered
				matrix = getMatrixCenterDrop(width, height, movie.width(),
						movie.height());
			}
			canvas.save();
			canvas.setMatrix(matrix);
			// The frame is chosen from wall-clock time modulo the GIF length, so playback
			// loops; with a duration of 2000 ms the time always falls in 0 to 1999. A
			// single-frame GIF has a zero duration and stays at time 0.
			movie.setTime(duration == 0 ? 0 : (int) (System.currentTimeMillis() % duration));
			movie.draw(canvas, 0f, 0f);
			canvas.restore();

			// The overlay is drawn after restore, so sprites use unscaled screen coordinates,
			// the same ones touch events report.
			mDrawing.draw(canvas, 0.0f, 0.0f);

			holder.unlockCanvasAndPost(canvas);

			// Removing pending callbacks before reposting keeps a single draw loop even when
			// onVisibilityChanged has already posted one.
			handler.removeCallbacks(drawGIF);
			handler.postDelayed(drawGIF, frameDuration);
		}

		/**
		 * Builds a center-crop matrix: the bitmap is scaled uniformly to cover the whole screen
		 * and centered, cropping the overflow. For a 1080x1920 screen and a 480x480 GIF, 480*1920
		 * > 1080*480, so scale = 1920/480 = 4 and dx = (1080 - 1920) * 0.5 = -420.
		 */
		public Matrix getMatrixCenterDrop(int screenW, int screenH,
				int bmWidth, int bmHeight) {
			Matrix matrix = new Matrix();
			float scale;
			float dx = 0;
			float dy = 0;
			// Compares aspect ratios by cross-multiplying, with no division: a true result means
			// the bitmap is relatively wider than the screen, so height sets the scale and the
			// sides are cropped.
			if (bmWidth * screenH > screenW * bmHeight) {
				scale = (float) screenH / (float) bmHeight;
				dx = (screenW - bmWidth * scale) * 0.5f;
			} else {
				scale = (float) screenW / (float) bmWidth;
				dy = (screenH - bmHeight * scale) * 0.5f;
			}
			matrix.setScale(scale, scale);
			// Adding 0.5 and casting to int rounds positive offsets but truncates toward zero for
			// negative ones, so -420 becomes -419.
			matrix.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));

			return matrix;
		}
		
		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xOffsetStep, float yOffsetStep, int xPixelOffset,
				int yPixelOffset) {
			super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep,
					xPixelOffset, yPixelOffset);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			// The stored flag is what draw() checks, so a draw already posted exits without
			// drawing once this is false.
			this.visible = visible;
			if (visible) {
				mDrawing.start();
				handler.post(drawGIF);
				Log.e("GifWallpaperService", "visible");
			} else {
				mDrawing.stop();
				handler.removeCallbacks(drawGIF);
				Log.e("GifWallpaperService", "visible pause");
			}
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			// Stops the frame loop and unregisters the receiver from the same context it was
			// registered on in onCreate.
			handler.removeCallbacks(drawGIF);
			mContext.unregisterReceiver(mReceiver);
		}

		public void onTouchEvent(MotionEvent event) {
			super.onTouchEvent(event);

			// Only the initial press is handled; in firefly mode it adds a star and in rain mode a
			// water drop at the touch point, and other modes ignore it.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				this.mDownX = event.getX();
				this.mDownY = event.getY();
				MiscUtils.logcatResult("on touch event 11");
				
				// if firely mode
				if (this.getMode() == KindEffect.FIREFLIES) {
					MiscUtils.logcatResult("on touch event 22");
					this.addSprite((int) this.mDownX, (int) this.mDownY);
				} else if (this.getMode() == KindEffect.RAIN) {
					this.addWaterDrop((int) this.mDownX, (int) this.mDownY);
				}
			}
		}

		private void addFishes() {

			// Seven star sprites, each at a random point with x from 50 to five sixths of the
			// screen width and y from 50 to five sixths of the GIF's own height.
			Point startPoint = new Point(MiscUtils.randInt(50, width * 5 / 6),
					MiscUtils.randInt(50, movie.height() * 5 / 6));
			_fishes.add(new ClownFish(mContext, 0.0f,
					startPoint, R.drawable.star1, 0.8f, 2));

			startPoint = new Point(MiscUtils.randInt(50, width * 5 / 6),
					MiscUtils.randInt(50, movie.height() * 5 / 6));
			_fishes.add(new ClownFish(mContext, 0.8f,
					startPoint, R.drawable.star2, 1.0f, 2));

			startPoint = new Point(MiscUtils.randInt(50, width * 5 / 6),
					MiscUtils.randInt(50, movie.height() * 5 / 6));
			_fishes.add(new ClownFish(mContext, 0.2f,
					startPoint, R.drawable.star9, 1.0f, 2));

			startPoint = new Point(MiscUtils.randInt(50, width * 5 / 6),
					MiscUtils.randInt(50, movie.height() * 5 / 6));
			_fishes.add(new ClownFish(mContext, 0.5f,
					startPoint, R.drawable.star4, 1.0f, 2));

			startPoint = new Point(MiscUtils.randInt(50, width * 5 / 6),
					MiscUtils.randInt(50, movie.height() * 5 / 6));
			_fishes.add(new ClownFish(mContext, 0.1f,
					startPoint, R.drawable.star5, 1.0f, 2));

			startPoint = new Point(MiscUtils.randInt(50, width * 5 / 6),
					MiscUtils.randInt(50, movie.height() * 5 / 6));
			_fishes.add(new ClownFish(mContext, 0.4f,
					startPoint, R.drawable.star6, 1.0f, 2));

			startPoint = new Point(MiscUtils.randInt(50, width * 5 / 6),
					MiscUtils.randInt(50, movie.height() * 5 / 6));
			_fishes.add(new ClownFish(mContext, 0.9f,
					startPoint, R.drawable.star7, 1.0f, 2));
		}

		public void addSprite(int x, int y) {
			Point startPoint = new Point(x, y);
			// Picks one of the nine star drawables at random and sets it to zoom in with a scale
			// step of 0.03.
			ClownFish star = new ClownFish(mContext,
					0.1f, startPoint,
					stars[MiscUtils.randInt(0, stars.length - 1)], 1.0f, 1);

			star.getSprite().toggleZoomIn(true);
			star.getSprite().setmDeltaScale(0.03f);
			((DrawStars) mDrawing).addSprite(star);
		}

		public void addWaterDrop(int x, int y) {

			// random water drop image and fall
			int index = MiscUtils.randInt(0, 2);
			int waterDropMaxFall = MiscUtils.randInt(3, 10);

			PointF startPoint = new PointF(x, y);
			// The drop is added straight to the live DrawRain model instead of to _fishes, so it
			// joins the running effect without a rebuild.
			RainBigSprite rainSprite = new RainBigSprite(
					mContext, waterDropRes[index],
					1.0f, 1.0f, startPoint, 0.0f, 1, waterDropMaxFall, 0);

			((DrawRain) mDrawing).addSprite(rainSprite);
		}

		/**
		 * Builds one vertical column of seven rain sprites, each 200 px above the one before;
		 * starting at y = 500 they sit at 500, 300, 100, -100, -300, -500 and -700, so most start
		 * above the screen.
		 */
		private void addRain(int x, int y) {
			// column of rain sprites, each 200px above the previous
			PointF startPoint = new PointF(x, y);
			_fishes.add(new RainSprite(mContext,
					R.drawable.rain12, 4.0f, 2.0f, startPoint, 0.0f, 30.0f, 3.0f));
			startPoint = new PointF(startPoint.x, startPoint.y - 200.0f);
			_fishes.add(new RainSprite(mContext,
					R.drawable.rain12, 4.0f, 2.0f, startPoint, 0.0f, 30.0f, 3.0f));
			startPoint = new PointF(startPoint.x, startPoint.y - 200.0f);
			_fishes.add(new RainSprite(mContext,
					R.drawable.rain12, 4.0f, 2.0f, startPoint, 0.0f, 30.0f, 3.0f));
			startPoint = new PointF(startPoint.x, startPoint.y - 200.0f);
			_fishes.add(new RainSprite(mContext,
					R.drawable.rain11, 4.0f, 2.0f, startPoint, 0.0f, 30.0f, 3.0f));
			startPoint = new PointF(startPoint.x, startPoint.y - 200.0f);
			_fishes.add(new RainSprite(mContext,
					R.drawable.rain13, 4.0f, 2.0f, startPoint, 0.0f, 30.0f, 3.0f));
			startPoint = new PointF(startPoint.x, startPoint.y - 200.0f);
			_fishes.add(new RainSprite(mContext,
					R.drawable.rain13, 4.0f, 2.0f, startPoint, 0.0f, 30.0f, 3.0f));

			startPoint = new PointF(startPoint.x, startPoint.y - 200.0f);
			_fishes.add(new RainSprite(mContext,
					R.drawable.rain14, 4.0f, 2.0f, startPoint, 0.0f, 30.0f, 3.0f));
		}

		private void addBigRain() {
			// Places five drops along a diagonal: x moves right in 100 px bands and y down in
			// sevenths of the screen height, while the sixth argument rises from 5 to 9.
			PointF startPoint = new PointF(MiscUtils.randInt(0, 100),
					MiscUtils.randInt(0, height / 7));
			_fishes.add(new RainBigSprite(mContext,
					R.drawable.rain7, 2.0f, 2.0f, startPoint, 0.0f, 5.0f, 0.0f));

			startPoint = new PointF(MiscUtils.randInt(100, 200),
					MiscUtils.randInt(height / 7, height * 2 / 7));
			_fishes.add(new RainBigSprite(mContext,
					R.drawable.water_drop3, 2.0f, 2.0f, startPoint, 0.0f, 6.0f,
					0.0f));

			startPoint = new PointF(MiscUtils.randInt(200, 300),
					MiscUtils.randInt(height * 2 / 7, height * 3 / 7));
			_fishes.add(new RainBigSprite(mContext,
					R.drawable.water_drop4, 2.0f, 2.0f, startPoint, 0.0f, 7.0f,
					0.0f));

			startPoint = new PointF(MiscUtils.randInt(300, 400),
					MiscUtils.randInt(height * 3 / 7, height * 4 / 7));
			_fishes.add(new RainBigSprite(mContext,
					R.drawable.water_drop3, 2.0f, 2.0f, startPoint, 0.0f, 8.0f,
					0.0f));

			startPoint = new PointF(MiscUtils.randInt(400, 500),
					MiscUtils.randInt(height * 4 / 7, height * 5 / 7));
			_fishes.add(new RainBigSprite(mContext,
					R.drawable.water_drop3, 2.0f, 2.0f, startPoint, 0.0f, 9.0f,
					0.0f));

		}

		/**
		 * Handles the two registered broadcasts: an effect change rebuilds the effect from the
		 * stored preference, and a background change loads a new GIF named in the intent.
		 */
		class SettingChangedReceiver extends BroadcastReceiver {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(getActionChangeWallEffect(context))) {
					initDrawing();
					if (visible)
						mDrawing.start();
				} else {
					if (intent.getAction().equals(getActionChangeBg(context))) {
						String wallName;
						try {
							// The asset name is read from an extra whose key is the R.string.extra
							// resource, so senders must use that same key.
							wallName = intent.getStringExtra(context
									.getString(R.string.extra));
							// If the asset cannot be opened the exception is thrown before
							// assignment, so the previous movie and matrix stay in use.
							InputStream in = getResources().getAssets().open("wallpapers/" + wallName);
							movie = Movie.decodeStream(in);
							in.close();
							// The matrix is rebuilt because the new GIF's size can differ from the
							// old one.
							matrix = getMatrixCenterDrop(width, height,
									movie.width(), movie.height());
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

	}

}
