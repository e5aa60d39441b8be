package cache;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

/**
 * Clase que se encarga de instanciar los objetos necesarios para el funcionamiento de la memoria cache.
 */
public class InicializeCache {
    public static final String EXTRA_IMAGE = "extra_image";


	private static final String IMAGE_CACHE_DIR = "images";




    private Context mContext;

    private ImageFetcher mImageFetcher;

	/**
	 * The context must be a FragmentActivity, because it is cast to FragmentActivity for the
	 * fragment manager; any other context throws ClassCastException.
	 */
	public InicializeCache(Context ctx, int imagen) {
        mContext = ctx;

        // Memory cache limited to a quarter of the available memory
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(mContext, IMAGE_CACHE_DIR);
        cacheParams.setMemCacheSizePercent(0.25f);
        mImageFetcher = new ImageFetcher(mContext, imagen);
        // The cache is attached through the support fragment manager once the fetcher exists.
        mImageFetcher.addImageCache(((FragmentActivity) mContext).getSupportFragmentManager(), cacheParams);
        // Images from this fetcher appear without a fade-in.
        mImageFetcher.setImageFadeIn(false);

	}



}
