/*
 * Sets an ImageView's image from a URL via the shared loader. The tag holds the latest URL, so a
 * late result for an earlier URL is dropped.
 */
package com.selnotix.emp.android.app;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class SimpleImageLoader {

	public static void display(final ImageView imageView, String url) {
		if (url == null || EmpApplication.sImageLoader == null) {
			return;
		}
		imageView.setTag(url);
		EmpApplication.sImageLoader.display(url, new LazyImageLoader.Callback() {
			@Override
			public void onLoaded(String url, Bitmap bitmap) {
				if (bitmap != null && url.equals(imageView.getTag())) {
					imageView.setImageBitmap(bitmap);
				}
			}
		});
	}
}
