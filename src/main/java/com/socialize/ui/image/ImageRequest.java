/*
 * Carries one image load: its URL, type, target size and the listeners waiting on it, which
 * deliver or fail drain once the work ends. Equality and hashing use the URL alone, so two
 * requests for the same URL compare equal and addListenersFrom can merge the waiters of one into
 * another.
 */
package com.socialize.ui.image;

import com.socialize.util.LoadedImage;

import java.util.Collection;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ImageRequest {
	
	private String url;
	private boolean cancelled;
	private boolean done = false;
	private String cacheKey;
	private ImageLoadType loadType = ImageLoadType.URL;
	/**
	 * -1 marks that no size was requested; loadUrl overwrites these from its arguments.
	 */
	private int width = -1;
	private int height = -1;
	
	private ConcurrentLinkedQueue<ImageLoadListener> listeners;
	
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public boolean isDone() {
		return done;
	}

	/**
	 * Marks the request done, then polls and notifies listeners one at a time and returns how many
	 * were told; each is removed as it is notified, so a second deliver reaches none of them. If
	 * cancelled midway, the rest are dropped and the count so far is returned.
	 */
	public int deliver(LoadedImage image) {
		
		done = true;
		
		int count = 0;
		
		if(listeners != null) {
			while(!listeners.isEmpty()) {
				
				if(isCancelled()) {
					listeners.clear();
					return count;
				}			
				
				ImageLoadListener listener = listeners.poll();
				listener.onImageLoaded(this, image);
				count++;
			}
		}
		
		return count;
	}
	
	/**
	 * Drains listeners the same way as deliver, calling onImageError instead and returning no
	 * count.
	 */
	public void fail(Exception error) {
		done = true;
		
		if(listeners != null) {
			while(!listeners.isEmpty()) {
				
				if(isCancelled()) {
					listeners.clear();
					return;
				}			
				
				ImageLoadListener listener = listeners.poll();
				listener.onImageError(this, error);
			}			
		}
	}
	
	public void addListenersFrom(ImageRequest other) {
		addListeners(other.listeners);
	}

	/**
	 * Creates the queue lazily; a null or empty collection leaves the listeners untouched.
	 */
	public synchronized void addListeners(Collection<ImageLoadListener> listeners) {
		if(listeners != null && listeners.size() > 0) {
			if(this.listeners == null) {
				this.listeners = new ConcurrentLinkedQueue<ImageLoadListener>();
			}
			
			this.listeners.addAll(listeners);
		}
	}

	public synchronized void addListener(ImageLoadListener listener) {
		if(this.listeners == null) {
			this.listeners = new ConcurrentLinkedQueue<ImageLoadListener>();
		}
		listeners.add(listener);
	}

	public String getCacheKey() {
		return cacheKey;
	}

	public void setCacheKey(String cacheKey) {
		this.cacheKey = cacheKey;
	}

	public ImageLoadType getLoadType() {
		return loadType;
	}

	public void setLoadType(ImageLoadType loadType) {
		this.loadType = loadType;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((url == null) ? 0 : url.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ImageRequest other = (ImageRequest) obj;
		if (url == null) {
			if (other.url != null)
				return false;
		} else if (!url.equals(other.url))
			return false;
		return true;
	}		
}
