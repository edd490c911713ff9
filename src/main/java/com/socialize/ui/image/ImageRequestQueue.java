package com.socialize.ui.image;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.socialize.util.BitmapImage;
import com.socialize.util.ImageCacheHolder;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads requested images one at a time on a background thread, puts each into the cache under its
 * url and delivers it (or the error) to the request's listeners on the main thread. A request equal
 * to one still waiting hands its listeners to that one instead of loading again.
 */
public class ImageRequestQueue {

	private final BitmapDownloader downloader;
	private final ImageCacheHolder cache;
	private final Map<String, ImageRequest> pending = new HashMap<String, ImageRequest>();
	private final ExecutorService worker = Executors.newSingleThreadExecutor();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public ImageRequestQueue(BitmapDownloader downloader, ImageCacheHolder cache) {
		this.downloader = downloader;
		this.cache = cache;
	}

	public void enqueue(final ImageRequest request) {
		synchronized (pending) {
			ImageRequest waiting = pending.get(request.getUrl());
			if (waiting != null) {
				waiting.addListenersFrom(request);
				return;
			}
			pending.put(request.getUrl(), request);
		}

		worker.execute(new Runnable() {
			@Override
			public void run() {
				BitmapImage image = null;
				Exception error = null;
				try {
					image = load(request);
					if (image.getBitmap() == null) {
						throw new IOException("Cannot decode image " + request.getUrl());
					}
					cache.getCache().put(request.getUrl(), image);
				}
				catch (Exception e) {
					error = e;
				}
				finish(request, image, error);
			}
		});
	}

	private BitmapImage load(ImageRequest request) throws IOException {
		if (request.getLoadType() == ImageLoadType.ENCODED) {
			byte[] data = Base64.decode(request.getCacheKey(), Base64.DEFAULT);
			return new BitmapImage(BitmapFactory.decodeByteArray(data, 0, data.length), request.getUrl());
		}
		return downloader.download(request.getUrl(), request.getWidth(), request.getHeight());
	}

	private void finish(final ImageRequest request, final BitmapImage image, final Exception error) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (pending) {
					pending.remove(request.getUrl());
				}
				if (error == null) {
					request.deliver(image);
				}
				else {
					request.fail(error);
				}
			}
		});
	}
}
