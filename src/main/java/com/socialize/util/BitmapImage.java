package com.socialize.util;

import android.graphics.Bitmap;

/**
 * A decoded bitmap and the url (or key) it was loaded from.
 */
public class BitmapImage implements LoadedImage {

	private final Bitmap bitmap;
	private final String url;

	public BitmapImage(Bitmap bitmap, String url) {
		this.bitmap = bitmap;
		this.url = url;
	}

	@Override
	public Bitmap getBitmap() {
		return bitmap;
	}

	@Override
	public boolean isRecycled() {
		return bitmap.isRecycled();
	}
}
