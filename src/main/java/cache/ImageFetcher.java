/*
 * Holds the image size and the fade-in flag. Its ImageCache is built from the given params only
 * when addImageCache is called, and it stays null until then.
 */
package cache;

import android.content.Context;
import android.support.v4.app.FragmentManager;

/**
 * Descarga imagenes de hasta un tamano dado y las guarda en una ImageCache.
 */
public class ImageFetcher {

	private final int imageSize;
	private ImageCache imageCache;
	private boolean fadeIn = true;

	public ImageFetcher(Context context, int imageSize) {
		this.imageSize = imageSize;
	}

	public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams params) {
		imageCache = new ImageCache(params);
	}

	public void setImageFadeIn(boolean fadeIn) {
		this.fadeIn = fadeIn;
	}
}
