/*
 * Callbacks an ImageRequest uses to report a loaded image or a load error.
 */
package com.socialize.ui.image;

import com.socialize.util.LoadedImage;

public interface ImageLoadListener {
	public void onImageLoaded(ImageRequest request, LoadedImage image);
	public void onImageError(ImageRequest request, Exception error);
}
