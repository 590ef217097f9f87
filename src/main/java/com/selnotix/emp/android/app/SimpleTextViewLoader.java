/*
 * Sets a URL's image as any view's background via the shared loader. The tag keeps the latest URL,
 * so stale results are ignored. A null URL or a missing loader does nothing.
 */
package com.selnotix.emp.android.app;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

public class SimpleTextViewLoader {

	public static void display(final View view, String url) {
		if (url == null || EmpApplication.sImageLoader == null) {
			return;
		}
		view.setTag(url);
		EmpApplication.sImageLoader.display(url, new LazyImageLoader.Callback() {
			@Override
			public void onLoaded(String url, Bitmap bitmap) {
				if (bitmap != null && url.equals(view.getTag())) {
					view.setBackground(new BitmapDrawable(view.getResources(), bitmap));
				}
			}
		});
	}
}
