package com.quatavel.thedollarbusiness.android;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * The application: holds the one Volley request queue and the image loader that the lists share.
 */
public class AppController extends Application {

	private static AppController mInstance;
	private ImageLoader mImageLoader;

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
	}

	public static synchronized AppController getInstance() {
		return mInstance;
	}

	public ImageLoader getImageLoader() {
		if (mImageLoader == null) {
			RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
			mImageLoader = new ImageLoader(requestQueue, new BitmapCache());
		}
		return mImageLoader;
	}

	/**
	 * A small in-memory cache of decoded thumbnails, at most 20 of them.
	 */
	private static class BitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

		BitmapCache() {
			super(20);
		}

		@Override
		public Bitmap getBitmap(String url) {
			return get(url);
		}

		@Override
		public void putBitmap(String url, Bitmap bitmap) {
			put(url, bitmap);
		}
	}
}
