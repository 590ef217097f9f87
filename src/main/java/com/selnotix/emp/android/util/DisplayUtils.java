/*
 * Pixel-to-dp conversion that rounds to nearest for positive input; for example, 46 px at density
 * 1.5 gives 31.
 */
package com.selnotix.emp.android.util;

import android.content.Context;

public class DisplayUtils {

	/** 按屏幕密度把像素值换算成 dip */
	public int pxToDip(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
}
