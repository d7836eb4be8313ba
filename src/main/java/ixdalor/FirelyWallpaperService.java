/*
 * Runs a live wallpaper in which each engine drives a FirelyWallpaperController that draws an
 * effect over a background image. At creation an engine sets up the controller from the saved
 * Config values and registers a receiver for settings broadcasts. The controller is started and
 * stopped as the engine's visibility changes. Touch input is handled in two ways: a finger-down
 * spawns a sprite or a water drop depending on the mode, and a gesture detector handles double-tap
 * screen locking and manual horizontal scrolling. Once the launcher reports real page offsets,
 * onOffsetsChanged drives scrolling instead of the detector. The service keeps the list of live
 * engines and the tap counters, and all engines share these.
 */
package ixdalor;

import android.annotation.SuppressLint;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.service.wallpaper.WallpaperService;
import android.support.v4.view.GestureDetectorCompat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;

import com.quanotra.baselivewallpaper.Config;
import com.quanotra.baselivewallpaper.R;
import com.quanotra.baselivewallpaper.model.KindEffect;
import com.quanotra.baselivewallpaper.utils.ComponentUtil;
import com.quanotra.baselivewallpaper.utils.MiscUtils;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class FirelyWallpaperService extends WallpaperService {

    /**
     * The getAction* methods at the end return these strings, and the engine uses those methods
     * both to build its filter and to match actions in onReceive.
     */
    public static final String ACTION_CHANGE_BACKGROUND = "action_change_background";
    public static final String ACTION_CHANGE_WALLPAPER_EFFECT = "action_change_wallpaper_effect";
    public static final String ACTION_CHANGE_TIME = "action_change_time";
    public static final String ACTION_TOGGLE_AUTO_CHANGE_WALLPAPER = "action_toggle_auto_change_wall";
    public static final String ACTION_TOGGLE_KNOCK_LOCK = "action_toggle_enable_knock_lock";
    public static final String ACTION_STOP = "action_stop";
    // Every engine that is not destroyed yet, the wallpaper's and any preview's
    final ArrayList<AquariumWallpaperEngine> engines = new ArrayList<>();
    /**
     * Time of the last counted tap in milliseconds, where 0 means no tap yet. onOffsetsChanged
     * also sets it, so a launcher swipe restarts the double-tap window.
     */
    public long mLastestTimeClick;
    /**
     * Taps counted toward the knock lock. It is reset to 0 when the screen locks and on every
     * launcher offset change.
     */
    public int mNumberClick;

    public FirelyWallpaperService() {
        super();
        mLastestTimeClick = 0;
        mNumberClick = 0;
    }

    @Override
    public WallpaperService.Engine onCreateEngine() {
        AquariumWallpaperEngine engine = new AquariumWallpaperEngine(this);
        // The engine is kept here so onConfigurationChanged can reach it, and onDestroy removes it
        // again.
        engines.add(engine);
        return engine;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Each live engine rereads the display metrics and passes them to its controller.
        for (AquariumWallpaperEngine e : engines)
            e.screenOrientationChange();
        MiscUtils.logcatResult("on configure change");
    }

    public void initReceiver(Context context, BroadcastReceiver receiver,
            String[] actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions)
            filter.addAction(action);
        // Passing the settings permission means only senders that hold it can deliver these
        // actions. The null handler runs onReceive on the main thread.
        context.registerReceiver(receiver, filter, ComponentUtil.getSettingsPermission(context), null);
    }

    public class AquariumWallpaperEngine extends Engine implements
            SensorEventListener {
        private Context mContext;
        private float mDownX, mDownY;
        private float xOffset = 0f;
        private float yOffset = 0f;

        class SettingChangedReceiver extends BroadcastReceiver {

            @Override
            public void onReceive(Context context, Intent intent) {

                if (intent.getAction().equals(getActionChangeBg(context))) {
                    String wallpaperPath = intent
                            .getStringExtra(context.getString(R.string.extra));
                    // The image path comes from the extra whose key is the R.string.extra
                    // resource.
                    _aquarium.initBackground(context, 0, wallpaperPath);
                }
                else if (intent.getAction().equals(
                        getActionChangeWallEffect(context))) {
                    // If the extra is missing, the FIREFLIES schema is used as the default.
                    int kind = intent.getIntExtra(
                            context.getString(R.string.extra),
                            KindEffect.FIREFLIES.getSchema());


                    // The drawing is rebuilt in a set order: set the new mode, reset the offset,
                    // stop, initialize drawing for that mode, then restart. This way the new
                    // effect starts from a fresh drawing rather than the old mode's state.
                    _aquarium.setMode(KindEffect.fromInt(kind));

                    _aquarium.resetXOffset();

                    _aquarium.stop();

                    _aquarium.initDrawing(context);

                    _aquarium.start();

                } else if (intent.getAction().equals(
                        getActionAutoChangeWall(context))) {
                    _aquarium.setAutoChangeWall(intent.getBooleanExtra(
                            context.getString(R.string.extra), false));
                } else if (intent.getAction().equals(
                        getActionToggleKnockLock(context))) {
                    // onTouchEvent and onSingleTapUp read this flag, so a change takes effect on
                    // the next touch.
                    mIsKnocklockEnable = intent.getBooleanExtra(
                            context.getString(R.string.extra), false);
                }
            }

        }

        private SettingChangedReceiver mReceiver;
        DisplayMetrics metrics;
        private FirelyWallpaperController _aquarium;
        private boolean mIsStop = false;
        /**
         * Maximum gap in milliseconds between two taps for them to count as a knock.
         */
        final int doubleTap = 400;
        private long mDoubleTapSlop;
        private GestureDetectorCompat mGd;
        /**
         * A drag is scaled by width times five, so five screen widths of dragging cover the whole
         * 0 to 1 offset range.
         */
        final int numberPage = 5;
        private boolean mIsKnocklockEnable;

        public AquariumWallpaperEngine(Context context) {
            mContext = context;
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);

            _aquarium = new FirelyWallpaperController();
            mReceiver = new SettingChangedReceiver();
            IntentFilter filter = new IntentFilter(getActionChangeBg(mContext));
            filter.addAction(getActionChangeWallEffect(mContext));
            filter.addAction(getActionAutoChangeWall(mContext));
            filter.addAction(getActionToggleKnockLock(mContext));
            mContext.registerReceiver(mReceiver, filter, ComponentUtil.getSettingsPermission(mContext), null);

            metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) mContext
                    .getSystemService(Context.WINDOW_SERVICE);

            Display display = wm.getDefaultDisplay();
            display.getMetrics(metrics);

            // The mode is set from the saved effect before initialize and start run.
            _aquarium.setMode(KindEffect.fromInt(Config
                    .getCurrentEffect(mContext)));
            _aquarium.initialize(mContext,
                    metrics,
                    getSurfaceHolder(),
                            FirelyWallpaperService.this.getScaleType(),
                    Config.getCurrentWallName(mContext));
            _aquarium.start();

            ViewConfiguration vc = ViewConfiguration.get(mContext);
            mDoubleTapSlop = vc.getScaledDoubleTapSlop();

            mGd = new GestureDetectorCompat(mContext, new GestureDetector.OnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    // onDown returns false and only records the position.
                    mDownX = e.getX();
                    mDownY = e.getY();

                    return false;
                }

                @Override
                public void onShowPress(MotionEvent e) {
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {

                    // Trace of the tap logic: the first tap at t sets the last time to t and the
                    // count to 1. A tap at t+300 passes all three checks, resets the count, locks
                    // if admin is active, sets the last time to t+300, and the count becomes 1
                    // again, so another quick tap locks once more. A gap of exactly 400 matches
                    // neither branch, so only the count grows.
                    if (mIsKnocklockEnable) {

                        long curTime = System.currentTimeMillis();
                        MiscUtils.logcatResult("on single tap "
                                + mNumberClick + " last time cclick "
                                + (curTime - mLastestTimeClick) + " double tap " + mDoubleTapSlop);

                        // A quick second tap locks the screen if device admin is granted
                        if ((mLastestTimeClick != 0)
                                && (curTime - mLastestTimeClick < doubleTap)
                                && mNumberClick >= 1) {
                            mNumberClick = 0;
                            if (ComponentUtil.isDeviceAdminActive(mContext)) {
                                DevicePolicyManager mDPM = (DevicePolicyManager) mContext
                                        .getSystemService(Context.DEVICE_POLICY_SERVICE);
                                mDPM.lockNow();
                            }
                            mLastestTimeClick = curTime;
                        } else if ((mLastestTimeClick == 0)
                                || (curTime - mLastestTimeClick > doubleTap)) {
                            mLastestTimeClick = curTime;
                        }

                        mNumberClick++;
                    }
                    return false;
                }

                @Override
                public void onLongPress(MotionEvent e) {

                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2,
                        float distanceX, float distanceY) {

                    if (!isOnOffsetsChangedWorking) {

                        // For example, with a width of 1080 and a distanceX of 216, delta is
                        // 216/1080/5 = 0.04.
                        float delta = distanceX / metrics.widthPixels
                                / numberPage;
                        xOffset = xOffset + delta;

                        // The offset is clamped to the 0 to 1 range.
                        if (xOffset > 1) {
                            xOffset = 1;
                        } else if (xOffset < 0) {
                            xOffset = 0;
                        }

                        // In other modes xOffset is stored but the controller is not given it
                        // here.
                        if ((_aquarium.getMode() == KindEffect.NONE)) {
                            _aquarium.computeXOffset(xOffset);
                            _aquarium.render();
                        }

                        MiscUtils.logcatResult("xOffset " + xOffset
                                + " distance " + distanceX + " width "
                                + metrics.widthPixels + " delta " + delta);

                    }
                    // Returning true marks the scroll as consumed.
                    return true;
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2,
                        float velocityX, float velocityY) {
                    return false;
                }
            });

            mIsKnocklockEnable = Config.isKnocklockEnable(mContext);
        }

        public void screenOrientationChange() {
            // This local shadows the field, so the metrics field, and with it the scroll width in
            // onScroll, keeps the values read in onCreate.
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) mContext
                    .getSystemService(Context.WINDOW_SERVICE);

            Display display = wm.getDefaultDisplay();
            display.getMetrics(metrics);

            _aquarium.setMetric(metrics);

            _aquarium.screenOrentiationChange();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            // The controller only animates while the wallpaper is visible.
            if (visible) {
                _aquarium.start();
            } else {
                MiscUtils.logcatResult("stop 1 11232 " + visible);
                _aquarium.stop();
            }
        }

        /**
         * Starts false and is set to true only in onOffsetsChanged. Nothing resets it, so after it
         * turns true the detector stops scrolling for the rest of the engine's life.
         */
        private boolean isOnOffsetsChangedWorking;


        @Override
        public void onTouchEvent(MotionEvent event) {
            super.onTouchEvent(event);

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mDownX = event.getX();
                mDownY = event.getY();

                // Finger-down spawns a sprite in the fireflies and star-parallax modes, a water
                // drop in the two rain modes, and nothing in other modes.
                if (_aquarium.getMode() == KindEffect.FIREFLIES
                        || _aquarium.getMode() == KindEffect.PARALAX_STAR) {
                    _aquarium.addSprite((int) mDownX, (int) mDownY);
                } else if (_aquarium.getMode() == KindEffect.RAIN
                        || _aquarium.getMode() == KindEffect.PARALAX_RAIN) {
                    _aquarium.addWaterDrop((int) mDownX, (int) mDownY);
                }

            }
            // The gesture detector always gets events while knock lock is on, so taps are still
            // counted. Otherwise it gets events only until launcher offsets take over scrolling.
            if (mIsKnocklockEnable) {
                mGd.onTouchEvent(event);
            } else if (!isOnOffsetsChangedWorking) {
                mGd.onTouchEvent(event);
            }
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset,
                float xOffsetStep, float yOffsetStep, int xPixelOffset,
                int yPixelOffset) {
            super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep,
                    xPixelOffset, yPixelOffset);

            // Once the launcher reports real offsets, scrolling is driven by it
            if (!isOnOffsetsChangedWorking && ((xOffset != 0) && (xOffset != 0.5f))) {
                // The values 0 and 0.5 alone do not switch the flag on.
                isOnOffsetsChangedWorking = true;
            }
            if (isOnOffsetsChangedWorking) {
                // Clearing the count and stamping the time means a tap soon after a swipe cannot
                // lock: with a count of 0 the first lock check fails.
                mNumberClick = 0;
                mLastestTimeClick = System.currentTimeMillis();
                MiscUtils.logcatResult("on touch event offsetchange 11 "
                        + mNumberClick + " offset " + xOffset);

                // Launcher offsets are applied only in the NONE, FIREFLIES and RAIN modes. The
                // parallax modes are not passed them here.
                if ((_aquarium.getMode() == KindEffect.NONE)
                        || (_aquarium.getMode() == KindEffect.FIREFLIES)
                        || (_aquarium.getMode() == KindEffect.RAIN)) {
                    _aquarium.computeXOffset(xOffset);
                    _aquarium.render();
                    MiscUtils.logcatResult("on touch event offsetchange "
                            + mNumberClick + " offset " + xOffset);
                }
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // The engine leaves the shared list before its controller is destroyed, so a later
            // configuration change does not reach it.
            engines.remove(this);
            _aquarium.destroy();
            if (null != mReceiver) {
                mContext.unregisterReceiver(mReceiver);
                // Setting the receiver to null keeps a second onDestroy from unregistering it
                // twice.
                mReceiver = null;
            }
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Both sensor callbacks only log.
            MiscUtils.logcatResult("on sensor changed");
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            MiscUtils.logcatResult("on accuracy changed");
        }
    }

    public ImageView.ScaleType getScaleType() {
        // initialize passes this scale type to the controller for the background.
        return ImageView.ScaleType.CENTER_CROP;
    }

    public boolean isFirefliesMode() {
        return true;
    }

    /**
     * The context argument is ignored, and the constant is returned.
     */
    public String getActionChangeBg(Context context) {
        return ACTION_CHANGE_BACKGROUND;
    }

    public String getActionChangeWallEffect(Context context) {
        return ACTION_CHANGE_WALLPAPER_EFFECT;
    }

    public String getActionAutoChangeWall(Context context) {
        return ACTION_TOGGLE_AUTO_CHANGE_WALLPAPER;
    }

    public String getActionToggleKnockLock(Context context) {
        return ACTION_TOGGLE_KNOCK_LOCK;
    }

    public String getActionStop(Context context) {
        return ACTION_STOP;
    }
}
