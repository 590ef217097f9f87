/*
 * Loads images off the main thread through a shared pool of two daemon threads and delivers each
 * result on the main thread via a Handler. When called on the main thread with the image already
 * cached, display answers at once. Otherwise it queues a fetch and posts the callback, with a null
 * bitmap on failure. It extends Service but returns no binder, and EmpApplication creates it
 * directly with new.
 */
package com.selnotix.emp.android.app;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class LazyImageLoader extends Service {

	public interface Callback {
		void onLoaded(String url, Bitmap bitmap);
	}

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "LazyImageLoader");
			// Daemon threads do not keep the process alive.
			thread.setDaemon(true);
			return thread;
		}
	});

	private final ImageManager mImageManager = new ImageManager();
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public ImageManager getImageManager() {
		return mImageManager;
	}

	public void display(final String url, final Callback callback) {
		Bitmap cached = mImageManager.peek(url);
		if (cached != null && Looper.myLooper() == Looper.getMainLooper()) {
			callback.onLoaded(url, cached);
			return;
		}
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = mImageManager.get(url);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						callback.onLoaded(url, bitmap);
					}
				});
			}
		});
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
