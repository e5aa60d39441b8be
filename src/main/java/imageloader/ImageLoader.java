/*
 * Shows a stub image at once, then serves the bitmap from an in-memory LRU cache or downloads it
 * on one of three background threads and posts it back to the UI thread. The views map remembers
 * the last address asked for each ImageView, so a reused view never receives an older image.
 */
package imageloader;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

/**
 * Carga imagenes de la red en ImageViews, con una cache en memoria. Mientras carga, y si falla,
 * la vista muestra la imagen de espera.
 */
public class ImageLoader {

	/**
	 * Capacity counts bytes through sizeOf: a 100 by 100 ARGB_8888 bitmap weighs 400 × 100 = 40
	 * 000 bytes, so about 104 of them fit in 4 MB.
	 */
	private final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};
	/**
	 * Weak keys let discarded views be collected without ever being removed here.
	 */
	private final Map<ImageView, String> views = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Activity activity;

	public ImageLoader(Context context, Activity activity) {
		this.activity = activity;
	}

	public void DisplayImage(final String url, final ImageView imageView, final int stubId) {
		imageView.setImageResource(stubId);
		if (url == null || url.length() == 0)
			return;
		views.put(imageView, url);
		Bitmap cached = memoryCache.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		executor.submit(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = download(url);
				if (bitmap == null)
					return;
				memoryCache.put(url, bitmap);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Skips the image if the view has since been asked to show another
						// address.
						if (url.equals(views.get(imageView)))
							imageView.setImageBitmap(bitmap);
					}
				});
			}
		});
	}

	private static Bitmap download(String url) {
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(20000);
			con.setReadTimeout(20000);
			InputStream in = con.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// Any failure, including a timeout, yields null, so the stub image stays.
			return null;
		}
	}
}
