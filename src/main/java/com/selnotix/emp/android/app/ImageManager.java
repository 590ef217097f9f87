/*
 * Downloads bitmaps over HTTP and keeps them in an in-memory LRU cache keyed by URL. The cache is
 * sized in bytes and capped at an eighth of the VM's maximum heap. get serves from the cache or
 * fetches and stores; peek only reads the cache. A failed fetch returns null and is not cached, so
 * the next get tries again.
 */
package com.selnotix.emp.android.app;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageManager {

	private static final int TIMEOUT_MS = 15000;

	private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
		@Override
		protected int sizeOf(String url, Bitmap bitmap) {
			return bitmap.getByteCount();
		}
	};

	public Bitmap get(String url) {
		if (url == null) {
			return null;
		}
		Bitmap bitmap = mCache.get(url);
		if (bitmap == null) {
			bitmap = fetch(url);
			if (bitmap != null) {
				mCache.put(url, bitmap);
			}
		}
		return bitmap;
	}

	Bitmap peek(String url) {
		return url == null ? null : mCache.get(url);
	}

	public void clear() {
		mCache.evictAll();
	}

	private static Bitmap fetch(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			InputStream in = conn.getInputStream();
			try {
				// decodeStream returns null for data it cannot decode, which get treats as a
				// failed fetch.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		} catch (RuntimeException e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
