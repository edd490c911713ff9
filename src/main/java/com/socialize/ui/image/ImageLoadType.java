package com.socialize.ui.image;

/**
 * URL: the request's url is fetched. ENCODED: the request's cacheKey holds the picture as Base64.
 */
public enum ImageLoadType {
	URL, ENCODED
}
