/*
 * Wraps the shared Universal Image Loader instance so it can load and show images. It caches in
 * memory and on disk and decodes to 16-bit bitmaps. The helper remembers the last ImageInfo it
 * showed, so asking for the same image again does not reload it. destroy() forgets that image, so
 * the next call reloads.
 */
package com.quanotra.baselivewallpaper.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.widget.ImageView;

import com.quanotra.baselivewallpaper.model.ImageInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.io.File;

public class ImageLoaderHelper extends ContextWrapper {

	/**
	 * Last image sent to the view, used to skip repeat loads.
	 */
	ImageInfo mSavedImgInfo;
	ImageLoader mImageLoader;
	Point screenSize;

	/**
	 * RGB_565 takes 2 bytes per pixel instead of 4; EXIF handling rotates photos to their stored
	 * orientation.
	 */
	DisplayImageOptions mOptions = new DisplayImageOptions.Builder() //
			.cacheInMemory(true) //
			.cacheOnDisk(true) //
			.considerExifParams(true) //
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	@SuppressWarnings("deprecation")
	public ImageLoaderHelper(Context base) {
		super(base);
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(base).build();

		// getInstance returns one loader shared by the whole process; each new helper runs init on
		// it with a default configuration.
		mImageLoader = ImageLoader.getInstance();
		mImageLoader.init(config);
		screenSize = MiscUtils.getScreenSize(base);
	}

	public Bitmap loadImgAsync(String uri) {
		// Runs synchronously and blocks the caller. The target size is half the screen, e.g.
		// 1080x1920 asks for about 540x960.
		return mImageLoader.loadImageSync(uri, new ImageSize(
				screenSize.x / 2, screenSize.y / 2));
	}

	public void displayImage(ImageInfo info, ImageView img) {
		// The result depends on ImageInfo.equals; an equal info that was already displayed is not
		// reloaded.
		if (mSavedImgInfo == null || !info.equals(mSavedImgInfo)) {
			File f = new File(info.getImagePath());
			MiscUtils.logcatResult("image path " + info.getImagePath()
					+ " file exist " + f.exists());
			mImageLoader.displayImage("file://" + info.getImagePath(), img,
					mOptions);
			mSavedImgInfo = info;
		}
	}

	/**
	 * The path is passed as it is, so it must already carry a scheme the loader knows.
	 */
	public void displayImage(String path, ImageView img) {
		mImageLoader.displayImage(path, img, mOptions);
	}

	public void displayImagefromUrl(String url, ImageView img) {
		mImageLoader.displayImage(url, img, mOptions);
	}

	public void destroy() {
		// Once this is cleared, the next displayImage(ImageInfo, …) call loads the image even if
		// it is the same as before.
		mSavedImgInfo = null;
	}
}
