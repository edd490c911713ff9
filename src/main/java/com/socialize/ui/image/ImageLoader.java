/*
 * Serves image requests from the cache when a live copy exists under the request URL, and
 * otherwise queues them on the ImageRequestQueue with the listener attached. The logger, queue and
 * cache are injected by setters; the cache and queue must be set before any load call, while the
 * logger may stay null.
 */
package com.socialize.ui.image;

import com.socialize.log.SocializeLogger;
import com.socialize.util.BitmapImage;
import com.socialize.util.ImageCacheHolder;

public class ImageLoader {
	
	private SocializeLogger logger;
	private ImageRequestQueue requestQueue;
	private ImageCacheHolder cache;
	
	public ImageLoader() {
		super();
	}
	
	/**
	 * Here key becomes the request URL, which load uses for the cache lookup, and data is kept as
	 * the cache key.
	 */
	public void loadEncoded(String key, String data, int width, int height, ImageLoadListener listener) {
		ImageRequest newRequest = newRequest();
		newRequest.setUrl(key);
		newRequest.setCacheKey(data);
		newRequest.setLoadType(ImageLoadType.ENCODED);
		load(newRequest, listener);
	}
	
	public void loadUrl(String url, int width, int height, ImageLoadListener listener) {
		ImageRequest newRequest = newRequest();
		newRequest.setUrl(url);
		newRequest.setLoadType(ImageLoadType.URL);
		newRequest.setWidth(width);
		newRequest.setHeight(height);
		load(newRequest, listener);
	}

	public void load(ImageRequest request, ImageLoadListener listener) {
		
		String url = request.getUrl();
		
		BitmapImage cached = cache.getCache().get(url);
		
		// A recycled bitmap counts as missing, so it is fetched again rather than handed out.
		if(cached == null || cached.isRecycled()) {
			
			if(logger != null && logger.isDebugEnabled()) {
				if(cached != null && cached.isRecycled()) {
					logger.debug("ImageLoader image was recycled, reloading " + url);
				}
				else {					
					logger.debug("ImageLoader enqueuing request for image " + url);
				}
			}
			
			if(listener != null) {
				request.addListener(listener);				
			}
			
			requestQueue.enqueue(request);
		}	
		else {
			if(logger != null && logger.isDebugEnabled()) {
				logger.debug("ImageLoader loading image from cache for " + url);
			}
			
			// A cache hit calls the listener at once on the calling thread, and nothing is queued.
			if(listener != null) {
				listener.onImageLoaded(request, cached);
			}
		}
	}
	
	protected ImageRequest newRequest() {
		return new ImageRequest();
	}

	public void setLogger(SocializeLogger logger) {
		this.logger = logger;
	}

	public void setRequestQueue(ImageRequestQueue requestQueue) {
		this.requestQueue = requestQueue;
	}

	public void setCache(ImageCacheHolder cache) {
		this.cache = cache;
	}
}
