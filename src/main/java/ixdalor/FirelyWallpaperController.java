/*
 * Runs the live wallpaper's drawing: a render thread calls render(), which locks the surface
 * canvas and passes it, with the current x and y offsets, to a BaseDrawingModel. initialize()
 * builds the thread and an off-screen KenBurnsView sized to the display. It then loads a
 * background from assets/wallpapers, scaled to cover the screen and nav bar, and picks the drawing
 * model from mKind, so setMode must be called first. The sprite list is filled here and shared
 * with the star and rain models. The background can be swapped from assets, from a file path in a
 * background task, or in rotation through the asset folder when auto-change is on.
 */
package ixdalor;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.widget.ImageView;

import com.quanotra.baselivewallpaper.Config;
import com.quanotra.baselivewallpaper.KenBurnsView;
import com.quanotra.baselivewallpaper.R;
import com.quanotra.baselivewallpaper.model.BaseDrawingModel;
import com.quanotra.baselivewallpaper.model.DrawKenburn;
import com.quanotra.baselivewallpaper.model.DrawNone;
import com.quanotra.baselivewallpaper.model.DrawParallax;
import com.quanotra.baselivewallpaper.model.DrawRain;
import com.quanotra.baselivewallpaper.model.DrawRainParallax;
import com.quanotra.baselivewallpaper.model.DrawStarParallax;
import com.quanotra.baselivewallpaper.model.DrawStars;
import com.quanotra.baselivewallpaper.model.KindEffect;
import com.quanotra.baselivewallpaper.utils.BaseTask;
import com.quanotra.baselivewallpaper.utils.BitmapUtils;
import com.quanotra.baselivewallpaper.utils.MiscUtils;
import com.quanotra.baselivewallpaper.utils.TaskCallBack;

import java.io.IOException;
import java.util.ArrayList;

import ixdalor.firely.ClownFish;

public class FirelyWallpaperController {

	/**
	 * Calls render() at the frame rate the current drawing model reports.
	 */
	private RenderThread _aquariumThread;
	private Context _context;
	/**
	 * Star or rain sprites; the same list object is passed to the drawing model, so clearing it
	 * here also empties the model's view of it.
	 */
	private ArrayList<Renderable> _fishes;
	private SurfaceHolder _surfaceHolder;
	/**
	 * Horizontal pan given to the drawing model; it is zero or negative when the image is wider
	 * than the screen.
	 */
	private float mXoffset;
	private float myoffset;
	private KindEffect mKind;
	private DisplayMetrics mMetrics;
	/**
	 * 1000 * 60 * 5 = 300000 ms, i.e. five minutes.
	 */
	final long TIME_FREQUENCY_CHANGE_WALL = 1000 * 60 * 5l;
	private boolean mIsAutoChangeWall;
	private Bitmap _backgroundImage;
	/**
	 * Set each time a background is applied or auto-change is toggled.
	 */
	private long mLastTimeMillisSetWall;
	private BaseDrawingModel mDrawing;
	private long timeChanges = TIME_FREQUENCY_CHANGE_WALL;
	/**
	 * Name and asset-list index of the background now shown; doChangeWallpaper steps from it.
	 */
	private WallpaperInfo mWallInfo;
	/**
	 * The view is never attached to a window; it is laid out by hand to the display size and used
	 * as the drawing surface's image source.
	 */
	public KenBurnsView mImgView;
	/**
	 * Created on the thread that builds the controller, so posted runnables run on that thread's
	 * looper.
	 */
	private Handler handler = new Handler();

	public void render() {
		Canvas canvas = null;
		try {

			// Returns early when the surface is gone or invalid, so lockCanvas is not tried
			// without one.
			if (_surfaceHolder.getSurface() == null || !_surfaceHolder.getSurface().isValid())
				return;
			canvas = _surfaceHolder.lockCanvas(null);
			synchronized (_surfaceHolder) {
				// The holder's monitor keeps this draw from overlapping other code synchronized on
				// the same holder.
				onDraw(canvas);
			}
		} catch (Exception e) {
			// Errors are printed so one bad frame does not stop the render thread.
			e.printStackTrace();
		} finally {
			// Post only a canvas that was actually locked; unlocking without a lock would throw.
			if (canvas != null) {
				_surfaceHolder.unlockCanvasAndPost(canvas);
			}
		}
	}

	protected void onDraw(Canvas canvas) {
		mDrawing.draw(canvas,mXoffset,myoffset);
	}

	public KindEffect getMode() {
		return mKind;
	}

	public void setMode(final KindEffect kind) {
		mKind = kind;
	}

	public void start() {
		// Stopping first lets start begin the model from a clean state even when it is already
		// running.
		mDrawing.stop();
		mDrawing.start();
		
		_aquariumThread.switchOn();
	}

	public void destroy() {
		// Drops the reference to the scaled bitmap before stopping the model and thread.
		_backgroundImage = null;
		stop();
	}

	public void stop() {
		mDrawing.stop();
		_aquariumThread.switchOff();
	}

	public void reset() {
		mImgView.reset();
		mImgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
	}

	public int getRight() {
		return mImgView.getWidth();
	}

	/**
	 * addSprite picks one of these nine at random for each touch-added star.
	 */
	final int stars[] = new int[] { R.drawable.star1, R.drawable.star2, R.drawable.star3, R.drawable.star4,
			R.drawable.star5, R.drawable.star6, R.drawable.star7, R.drawable.star8, R.drawable.star9 };

	final int[] waterDropRes = new int[] { R.drawable.water_drop3, R.drawable.water_drop4, R.drawable.water_drop5 };

	public void initialize(Context context, DisplayMetrics metrics, SurfaceHolder surfaceHolder,
			ImageView.ScaleType scaleType, String imgPath) {
		// The thread, list, info holder and view must exist before initBackground (which writes
		// mWallInfo and mImgView) and initDrawing (which reads the bitmap and thread).
		_aquariumThread = new RenderThread(this);
		_surfaceHolder = surfaceHolder;
		_fishes = new ArrayList<Renderable>();
		_context = context;
		mWallInfo = new WallpaperInfo();
		mImgView = new KenBurnsView(context);
		mIsAutoChangeWall = Config.isAutoChangeBg(context);
		mMetrics = metrics;
		// Laying out and measuring by hand gives the detached view the display size.
		mImgView.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
		mImgView.measure(-1, -1);
		mImgView.setScaleType(scaleType);
		// imgPath is treated as an asset name inside wallpapers, at index 0.
		initBackground(context, metrics.widthPixels, metrics.heightPixels, 0, imgPath);
		initDrawing(context);
	}

	public void initDrawing(Context context) {

		// A null or unmatched mKind falls to DrawNone. The star modes seed seven sprites. The rain
		// modes seed 2 × 7 drops plus 5 big drops, 19 in all.
		if (mKind == KindEffect.FIREFLIES) {
			_fishes.clear();
			addFishes();
			mDrawing = new DrawStars(context, mImgView, handler, _fishes);
		} else if (mKind == KindEffect.ZOOM) {
			mDrawing = new DrawKenburn(mImgView, handler);

			// The model's callback posts render() to the handler, so zoom frames are drawn on the
			// handler's thread as well as by the render thread.
			this.mDrawing.setmDrawCallBack(new Runnable() {

				@Override
				public void run() {
					handler.post(new Runnable() {
						public void run() {
							render();
						}
					});
				}
			});

		} else if (mKind == KindEffect.PARALLAX) {
			mDrawing = new DrawParallax(context, mImgView, handler);
		} else if (mKind == KindEffect.RAIN || mKind == KindEffect.PARALAX_RAIN) {
			_fishes.clear();
			// Two columns of drops, one at x 50–100 and one at x 200–300, each starting at a
			// random height.
			addRain(MiscUtils.randInt(50, 100), MiscUtils.randInt(0, mMetrics.heightPixels));
			addRain(MiscUtils.randInt(200, 300), MiscUtils.randInt(0, mMetrics.heightPixels));
			addBigRain();
			if (mKind == KindEffect.RAIN) {
				mDrawing = new DrawRain(context, mImgView, handler, _fishes);
			} else {
				mDrawing = new DrawRainParallax(context, mImgView, handler, _fishes);
			}
		} else if (mKind == KindEffect.PARALAX_STAR) {
			_fishes.clear();
			addFishes();
			mDrawing = new DrawStarParallax(context, mImgView, handler, _fishes);
		} else {
			mDrawing = new DrawNone(mImgView, handler);
		}

		// The background must already be loaded here; the model draws from this bitmap.
		mDrawing.setBitmap(_backgroundImage);
		// The thread's frame rate follows the chosen model, so changing mode can change the
		// rendering speed.
		_aquariumThread.updateFps(mDrawing.getFps());
		mDrawing.setAutoChangeWallpaper(Config.isAutoChangeBg(context));
		mDrawing.setmCbAutoChangeWalls(new Runnable() {
			@Override
			public void run() {
				// The model calls this when it decides the background should rotate.
				doChangeWallpaper();
			}
		});
	}

	public void setMetric(DisplayMetrics metrics) {
		// Only resizes the view; the bitmap keeps its old scale until screenOrentiationChange
		// reloads it.
		mMetrics = metrics;
		mImgView.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
		mImgView.measure(-1, -1);
	}

	public void screenOrentiationChange() {
		// Reloads the current asset at the new metrics, keeping its index and name.
		initBackground(_context, mMetrics.widthPixels, mMetrics.heightPixels, mWallInfo.getmPos(),
				mWallInfo.getWallpaperName());
	}

	public void doChangeWallpaper() {
		AssetManager assets = _context.getAssets();
		try {
			// Steps to the next asset name, wrapping around. With files [a, b, c] and b at index
			// 1: i=0 fails both tests, i=1 is the same name, i=2 passes because 1 < 2, so c is
			// chosen. From c at index 2 (the last), i=0 passes and a is chosen.
			String[] files = assets.list("wallpapers");
			int size = files.length;
			for (int i = 0; i < size; i++) {
				MiscUtils.logcatResult("wall name " + mWallInfo.getWallpaperName() + " position "
						+ mWallInfo.getmPos() + " i " + i);
				if (!mWallInfo.getWallpaperName().equals(files[i])) {
					if (mWallInfo.getmPos() == size - 1 || mWallInfo.getmPos() < i) {
						mWallInfo.setmPosition(i);
						mWallInfo.setWallpaperName(files[i]);
						break;
					}
				}
			}
			// When no file qualifies, such as a folder with one file, the same wallpaper is loaded
			// again.
			initBackground(_context, mWallInfo.getmPos(), mWallInfo.getWallpaperName());
		} catch (Exception e) {
		}
	}

	public void initBackground(Context context, int position, String wallpaperName) {
		initBackground(context, mMetrics.widthPixels, mMetrics.heightPixels, position, wallpaperName);
	}

	public void initBackgroundAsyntask(final Context context, int position, final String wallpaperName) {
		initBackgroundAsyntask(context, mMetrics.widthPixels, mMetrics.heightPixels, position, wallpaperName);
	}

	/**
	 * Decodes from a file path, not from assets, on a background thread. The info holder and
	 * bitmap field are written there, and the view is updated in onSuccess.
	 */
	public void initBackgroundAsyntask(final Context context, final int width, final int height,
			final int wallPosition, final String wallpaperName) {

		BaseTask.SimpleTask<Void, Bitmap> changeBg = new BaseTask.SimpleTask<Void, Bitmap>(context) {

			@Override
			protected Bitmap doInBackground(Void... params) {
				Bitmap temp;

				MiscUtils.logcatResult("wallpaper name " + wallpaperName);
				temp = BitmapFactory.decodeFile(wallpaperName);
				// A file that is missing or no picture changes nothing.
				if (temp == null)
					return null;
				mWallInfo.setWallpaperName(wallpaperName);
				mWallInfo.setmPosition(wallPosition);
				int heightNav = getNavigationBarHeight(context, context.getResources().getConfiguration().orientation);
				// Same cover scaling as initBackground: the larger factor is used so that both
				// dimensions fill the screen plus the nav bar.
				float scaleFactorH = (float) (height + heightNav) / temp.getHeight();
				float scaleFactorW = (float) width / temp.getWidth();
				float scaleFactor = scaleFactorW > scaleFactorH ? scaleFactorW : scaleFactorH;
				_backgroundImage = null;
				_backgroundImage = Bitmap.createScaledBitmap(temp, (int) (temp.getWidth() * scaleFactor),
						(int) (temp.getHeight() * scaleFactor), true);
				mLastTimeMillisSetWall = System.currentTimeMillis();
				return _backgroundImage;
			}
		};

		changeBg.setCallback(new TaskCallBack.SimplestTaskCallback<Bitmap>() {
			@Override
			public void onSuccess(Bitmap t) {
				// A null result means the file did not decode; the view keeps its current image.
				if (t != null)
					mImgView.setImageBitmap(_backgroundImage);
			}
		}).execute();
	}

	/**
	 * Loads an asset and scales it up or down until it covers width × (height + nav bar). For
	 * example, a 1080x1920 screen with a 126 px bar gives 2046; a 2000x2000 image gets factors
	 * 0.54 and 1.023, so it becomes 2046x2046, and the extra width is what the x offset pans
	 * across.
	 */
	public void initBackground(Context context, int width, int height, int wallPosition, String wallpaperName) {
		Bitmap temp;

		temp = BitmapUtils.getBitmapFromAsset(context.getAssets(), "wallpapers" + "/" + wallpaperName);
		// A name that no longer decodes falls back to the first asset, as MainActivity does.
		if (temp == null) {
			try {
				wallpaperName = context.getAssets().list("wallpapers")[0];
			} catch (IOException e) {
				return;
			}
			wallPosition = 0;
			temp = BitmapUtils.getBitmapFromAsset(context.getAssets(), "wallpapers" + "/" + wallpaperName);
		}
		// Records the name and index actually loaded, which after the fallback are the first asset
		// and 0.
		mWallInfo.setWallpaperName(wallpaperName);
		mWallInfo.setmPosition(wallPosition);
		int heightNav = getNavigationBarHeight(context, context.getResources().getConfiguration().orientation);
		float scaleFactorH = (float) (heightNav + height) / temp.getHeight();

		float scaleFactorW = (float) width / temp.getWidth();
		float scaleFactor = scaleFactorW > scaleFactorH ? scaleFactorW : scaleFactorH;
		_backgroundImage = null;
		_backgroundImage = Bitmap.createScaledBitmap(temp, (int) (temp.getWidth() * scaleFactor),
				(int) (temp.getHeight() * scaleFactor), true);
		mLastTimeMillisSetWall = System.currentTimeMillis();
		MiscUtils.logcatResult("initbackgroubd " + wallpaperName);
		// The view is reset before the new bitmap goes in, so the Ken Burns motion starts over for
		// it.
		mImgView.reset();
		mImgView.setImageBitmap(_backgroundImage);
		// On the first call from initialize there is no model yet; initDrawing hands it the bitmap
		// afterwards.
		if (mDrawing != null)
			mDrawing.setBitmap(_backgroundImage);

	}

	/**
	 * Places seven stars at random points between 50 and 5/6 of the view width and of the bitmap
	 * height. The view must be laid out and the background loaded first.
	 */
	private void addFishes() {
		Point startPoint;
		startPoint = new Point(MiscUtils.randInt(50, getRight() * 5 / 6), MiscUtils.randInt(50,
				_backgroundImage.getHeight() * 5 / 6));
		_fishes.add(new ClownFish(_context, this, 0.0f, startPoint, R.drawable.star1, 0.8F, 2));

		startPoint = new Point(MiscUtils.randInt(50, getRight() * 5 / 6), MiscUtils.randInt(50,
				_backgroundImage.getHeight() * 5 / 6));
		_fishes.add(new ClownFish(_context, this, 0.8f, startPoint, R.drawable.star2, 1.0F, 2));

		startPoint = new Point(MiscUtils.randInt(50, getRight() * 5 / 6), MiscUtils.randInt(50,
				_backgroundImage.getHeight() * 5 / 6));
		_fishes.add(new ClownFish(_context, this, 0.2f, startPoint, R.drawable.star9, 1.0F, 2));

		startPoint = new Point(MiscUtils.randInt(50, getRight() * 5 / 6), MiscUtils.randInt(50,
				_backgroundImage.getHeight() * 5 / 6));
		_fishes.add(new ClownFish(_context, this, 0.5f, startPoint, R.drawable.star4, 1.0F, 2));

		startPoint = new Point(MiscUtils.randInt(50, getRight() * 5 / 6), MiscUtils.randInt(50,
				_backgroundImage.getHeight() * 5 / 6));
		_fishes.add(new ClownFish(_context, this, 0.1f, startPoint, R.drawable.star5, 1.0F, 2));

		startPoint = new Point(MiscUtils.randInt(50, getRight() * 5 / 6), MiscUtils.randInt(50,
				_backgroundImage.getHeight() * 5 / 6));
		_fishes.add(new ClownFish(_context, this, 0.4f, startPoint, R.drawable.star6, 1.0F, 2));

		startPoint = new Point(MiscUtils.randInt(50, getRight() * 5 / 6), MiscUtils.randInt(50,
				_backgroundImage.getHeight() * 5 / 6));
		_fishes.add(new ClownFish(_context, this, 0.9f, startPoint, R.drawable.star7, 1.0F, 2));

	}

	private void addRain(int x, int y) {
		// Seven drops stacked 200 px apart going up from (x, y): y=500 gives 500, 300, …, -700, so
		// most start above the screen and fall in one after another.
		PointF startPoint = new PointF(x, y);
		_fishes.add(new RainSprite(_context, R.drawable.rain12, 4, 2, startPoint, 0, 30, 3));
		startPoint = new PointF(startPoint.x, startPoint.y - 200);
		_fishes.add(new RainSprite(_context, R.drawable.rain12, 4, 2, startPoint, 0, 30, 3));

		startPoint = new PointF(startPoint.x, startPoint.y - 200);
		_fishes.add(new RainSprite(_context, R.drawable.rain12, 4, 2, startPoint, 0, 30, 3));

		startPoint = new PointF(startPoint.x, startPoint.y - 200);
		_fishes.add(new RainSprite(_context, R.drawable.rain11, 4, 2, startPoint, 0, 30, 3));

		startPoint = new PointF(startPoint.x, startPoint.y - 200);
		_fishes.add(new RainSprite(_context, R.drawable.rain13, 4, 2, startPoint, 0, 30, 3));

		startPoint = new PointF(startPoint.x, startPoint.y - 200);
		_fishes.add(new RainSprite(_context, R.drawable.rain13, 4, 2, startPoint, 0, 30, 3));
		startPoint = new PointF(startPoint.x, startPoint.y - 200);
		_fishes.add(new RainSprite(_context, R.drawable.rain14, 4, 2, startPoint, 0, 30, 3));

	}

	private void addBigRain() {
		PointF startPoint;
		// Five big drops, each in the next 100 px band across and the next seventh of the height.
		// With a height of 1920 the y bands are 0–274, 274–548, and so on up to 1371, which covers
		// the top 5/7.
		int height = mMetrics.heightPixels;
		startPoint = new PointF(MiscUtils.randInt(0, 100), MiscUtils.randInt(0, height / 7));
		_fishes.add(new RainBigSprite(_context, R.drawable.rain7, 2, 2, startPoint, 0, 5, 0));
		startPoint = new PointF(MiscUtils.randInt(100, 200), MiscUtils.randInt(height / 7, height * 2 / 7));
		_fishes.add(new RainBigSprite(_context, R.drawable.water_drop3, 2, 2, startPoint, 0, 6, 0));
		startPoint = new PointF(MiscUtils.randInt(200, 300), MiscUtils.randInt(height * 2 / 7, height * 3 / 7));
		_fishes.add(new RainBigSprite(_context, R.drawable.water_drop4, 2, 2, startPoint, 0, 7, 0));
		startPoint = new PointF(MiscUtils.randInt(300, 400), MiscUtils.randInt(height * 3 / 7, height * 4 / 7));
		_fishes.add(new RainBigSprite(_context, R.drawable.water_drop3, 2, 2, startPoint, 0, 8, 0));
		startPoint = new PointF(MiscUtils.randInt(400, 500), MiscUtils.randInt(height * 4 / 7, height * 5 / 7));
		_fishes.add(new RainBigSprite(_context, R.drawable.water_drop3, 2, 2, startPoint, 0, 9, 0));

	}

	/**
	 * Adds a star where the user touched, which grows in by 0.03 per step. The cast requires the
	 * current model to be a DrawStars.
	 */
	public void addSprite(int x, int y) {
		Point startPoint = new Point(x, y);
		ClownFish fish = new ClownFish(_context, this, 0.1f, startPoint, stars[MiscUtils.randInt(0, stars.length - 1)],
				1.0F, 1);
		fish.getSprite().toggleZoomIn(true);
		fish.getSprite().setmDeltaScale(0.03f);
		((DrawStars) mDrawing).addSprite(fish);
	}

	/**
	 * Adds a drop of a random size at the touch point; the cast requires the current model to be a
	 * DrawRain.
	 */
	public void addWaterDrop(int x, int y) {
		PointF startPoint = new PointF(x, y);
		RainBigSprite sprite = new RainBigSprite(_context, waterDropRes[MiscUtils.randInt(0, waterDropRes.length - 1)],
				1, 1, startPoint, 0, 1, MiscUtils.randInt(3, 10), 0);
		((DrawRain) mDrawing).addSprite(sprite);
	}

	private int getNavigationBarHeight(Context context, int orientation) {
		Resources resources = context.getResources();

		// Looks up the framework's nav bar dimension by name for the orientation; it returns 0
		// when the resource does not exist.
		int id = resources.getIdentifier(orientation == Configuration.ORIENTATION_PORTRAIT ? "navigation_bar_height"
				: "navigation_bar_height_landscape", "dimen", "android");
		if (id > 0) {
			return resources.getDimensionPixelSize(id);
		}
		return 0;
	}

	public boolean isChangeWall() {
		return mIsAutoChangeWall;
	}

	public void setAutoChangeWall(boolean mIsChangeWall) {
		this.mIsAutoChangeWall = mIsChangeWall;
		// Resets the timestamp so the interval counts from the moment of the toggle.
		mLastTimeMillisSetWall = System.currentTimeMillis();
		mDrawing.setAutoChangeWallpaper(mIsChangeWall);
	}

	public void computeXOffset(float percentage) {
		float imgWidth = _backgroundImage.getWidth();
		float screenWidth = mMetrics.widthPixels;
		// percentage is assume which imgwidth - screenwidth percent is put on it.
		// that's mean you will put percentage of delta width on it.
		mXoffset = -(imgWidth - screenWidth) * percentage;
		MiscUtils.logcatResult("on touch event " + mXoffset + "  " + imgWidth + "  " + screenWidth);
	}

	public void setXOffset(float xOffset, float yOffset) {
		// Offsets are stored as given, with no clamping, and read at the next draw.
		this.mXoffset = xOffset;
		this.myoffset = yOffset;
	}

	public void updateTimeChange(long time) {
		// The interval goes to the model, which owns the timing of auto-change.
		mDrawing.setmTimeChanges(time);
	}

	/**
	 * reset all xOffsets.
	 */
	public void resetXOffset() {
		mXoffset = 0;
	}

	/**
	 * Holds the name and asset-list index of the current background; both load paths and
	 * doChangeWallpaper write it.
	 */
	class WallpaperInfo {
		private int mPosition;
		private String mWallpaperName;

		/**
		 * @return the mPosition
		 */
		public int getmPos() {
			return mPosition;
		}

		/**
		 * @param mPosition
		 *            the mPosition to set
		 */
		public void setmPosition(int mPosition) {
			this.mPosition = mPosition;
		}

		/**
		 * @return the mWallpaperName
		 */
		public String getWallpaperName() {
			return mWallpaperName;
		}

		/**
		 * @param mWallpaperName
		 *            the mWallpaperName to set
		 */
		public void setWallpaperName(String mWallpaperName) {
			this.mWallpaperName = mWallpaperName;
		}

	}
}
