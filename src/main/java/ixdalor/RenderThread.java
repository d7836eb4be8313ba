package ixdalor;

/**
 * While switched on, renders the controller at once and then every fps milliseconds. It can be
 * switched on and off as often as the wallpaper is shown and hidden.
 */
public class RenderThread extends Thread {

	private final FirelyWallpaperController mController;
	private boolean mOn;
	/** Set by switchOn, so that a switch during a frame still renders at once after it. */
	private boolean mSwitched;
	private long mFps = 40;

	public RenderThread(FirelyWallpaperController controller) {
		super("RenderThread");
		mController = controller;
		setDaemon(true);
	}

	public synchronized void switchOn() {
		mOn = true;
		mSwitched = true;
		if (getState() == State.NEW) {
			start();
		}
		notifyAll();
	}

	public synchronized void switchOff() {
		mOn = false;
		notifyAll();
	}

	public synchronized void updateFps(long fps) {
		mFps = fps;
	}

	@Override
	public void run() {
		try {
			while (true) {
				synchronized (this) {
					while (!mOn) {
						wait();
					}
					mSwitched = false;
				}
				mController.render();
				synchronized (this) {
					if (mOn && !mSwitched) {
						wait(mFps);
					}
				}
			}
		} catch (InterruptedException e) {
			// ends the thread
		}
	}
}
