/*
 * Plain holder of package-visible row view references and a badge; callers set and read fields
 * directly.
 */
package com.selnotix.emp.android.ui.module;

import android.widget.ImageView;
import android.widget.TextView;

import com.readystatesoftware.viewbadger.BadgeView;

public class ViewHolder {
	ImageView tvItemIcons;
	TextView tvItemSubject;
	TextView tvItemSummary;
	BadgeView badge;
	TextView ItemText;
	ImageView ItemImage;
}
