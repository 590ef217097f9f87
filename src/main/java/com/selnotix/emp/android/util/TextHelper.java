/*
 * Text helpers; omitString keeps the first maxLength characters and appends three dots, so
 * ("abcdef", 4) gives "abcd...".
 */
package com.selnotix.emp.android.util;

import android.widget.TextView;

public class TextHelper {

	/** 超过 maxLength 个字符时截断并加上省略号 */
	public static String omitString(String text, int maxLength) {
		if (text == null || text.length() <= maxLength) {
			return text;
		}
		return text.substring(0, maxLength) + "...";
	}

	public static void setSimpleTweetText(TextView textView, String text) {
		textView.setText(text);
	}
}
