package com.socialize.ui.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.socialize.util.BitmapImage;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class BitmapDownloader  {

	/**
	 * Downloads the bitmap at the given url, scaling it when width and height are both positive.
	 * @param url
	 * @return
	 */
	public BitmapImage download(String url, int width, int height) throws IOException {
		
		URL targetURL = new URL(url);	
		InputStream is = null;
		
		try {
			URLConnection conn = targetURL.openConnection();		
			is = conn.getInputStream();					
			Bitmap bitmap = decodeStream(is);
			
			if(width > 0 && height > 0) {
				// Scales to the exact size, ignoring aspect ratio. The original is recycled, so
				// only the scaled copy stays usable; at its own size the original is returned.
				Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
				if (scaled != bitmap) {
					bitmap.recycle();
				}
				return createResult(scaled, url);
			}
			
			return createResult(bitmap, url);
		}
		finally {
			if(is != null) {
				is.close();
			}
		}
	}
	
	protected BitmapImage createResult(Bitmap bitmap, String url) {
		return new BitmapImage(bitmap, url);
	}
	
	protected Bitmap decodeStream(InputStream is) {
		return BitmapFactory.decodeStream(is);
	}
}
