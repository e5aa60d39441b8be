/*
 * Keeps bitmaps in a least-recently-used map whose capacity in bytes comes from ImageCacheParams.
 * Each bitmap weighs its row bytes times its height.
 */
package cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * Cache en memoria de imagenes, con un tamano relativo a la memoria de la aplicacion.
 */
public class ImageCache {

	private final LruCache<String, Bitmap> memoryCache;

	public ImageCache(ImageCacheParams params) {
		memoryCache = new LruCache<String, Bitmap>(params.memCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	public static class ImageCacheParams {
		/**
		 * Defaults to 4 MiB. setMemCacheSizePercent replaces this with a share of the heap; for
		 * example, 0.25 of a 64 MiB maximum gives 16,777,216 bytes.
		 */
		int memCacheSize = 4 * 1024 * 1024;

		public ImageCacheParams(Context context, String uniqueName) {
		}

		public void setMemCacheSizePercent(float percent) {
			memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory());
		}
	}
}
