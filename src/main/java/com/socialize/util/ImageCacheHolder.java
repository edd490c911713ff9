package com.socialize.util;

import android.util.LruCache;

/**
 * Holds the loaded images by url, keeping the most recently used ones up to maxImages.
 */
public class ImageCacheHolder {

	private final LruCache<String, BitmapImage> cache;

	public ImageCacheHolder(int maxImages) {
		cache = new LruCache<String, BitmapImage>(maxImages);
	}

	public LruCache<String, BitmapImage> getCache() {
		return cache;
	}
}
