package com.socialize.util;

import android.graphics.Bitmap;

/**
 * A picture handed to ImageLoadListener.onImageLoaded.
 */
public interface LoadedImage {
	Bitmap getBitmap();

	boolean isRecycled();
}
