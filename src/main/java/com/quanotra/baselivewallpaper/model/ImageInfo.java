package com.quanotra.baselivewallpaper.model;

/**
 * An image file; two infos are equal when they name the same path.
 */
public class ImageInfo {
	private final String mImagePath;

	public ImageInfo(String imagePath) {
		mImagePath = imagePath;
	}

	public String getImagePath() {
		return mImagePath;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ImageInfo && mImagePath.equals(((ImageInfo) o).mImagePath);
	}

	@Override
	public int hashCode() {
		return mImagePath.hashCode();
	}
}
