/*
 * Hosts a list screen inside an activity group. It starts ListTabActivity with the incoming list
 * URL, back-button text, create URL and title, plus a fixed "AgencyGoTo" agency tag, and shows
 * that child's decor view. A view history stack drives back navigation. One static progress
 * spinner can be shown while loading and is dismissed when the group is destroyed.
 */
package com.selnotix.emp.android.ui;

import android.app.ActivityGroup;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import java.util.ArrayList;

public class AgencyGoTo extends ActivityGroup {
	public static AgencyGoTo group;
	public static ArrayList<View> history;
	/**
	 * Static, so a single spinner is shared by all instances; null means none is showing.
	 */
	static ProgressDialog mDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		history = new ArrayList<View>();
		group = this;
		
		Intent in = getIntent();
		String listTabUrl = in.getStringExtra("listTabUrl");
		String btnBackText= in.getStringExtra("btnBackText");
		String createUrl = in.getStringExtra("createurl");
		String title= in.getStringExtra("title");
		String next= in.getStringExtra("next");
		
		Intent intent  = null;
		
		System.out.print(next+">>>>>>>>>>>>>>next><<<<<<<<<<<<<<<");
		
			intent = new Intent(AgencyGoTo.this,ListTabActivity.class).addFlags(
						Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("listTabUrl", listTabUrl);
				intent.putExtra("btnBackText", btnBackText);
				intent.putExtra("createurl", createUrl);
				intent.putExtra("title", title);
				intent.putExtra("agency", "AgencyGoTo");
			
		
		Window window = group.getLocalActivityManager().startActivity(
				"ListTabActivity", intent);
		View view = window.getDecorView();
		replaceView(view);

		
	}
	public void replaceView(View v) {
		history.add(v);
		setContentView(v);
	}

	public void back() {
		if (history.size() > 1) {
			history.remove(history.size() - 1);
			setContentView(history.get(history.size() - 1));
		} else {
			finish();
		}
	}

	public void onBackPressed() {
		group.back();
	}

	@Override
	protected void onDestroy() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
		super.onDestroy();
	}
	/**
	 * Creates and shows the spinner only when none exists, so repeated calls don't stack dialogs.
	 * The back key can cancel it but an outside touch can't. The dismiss listener clears the field
	 * so the next call builds a new one.
	 */
	public void showProgressDialog() {
		if (mDialog == null) {
			mDialog = new ProgressDialog(this);
			mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDialog.setMessage("正在加载 ，请等待...");
			mDialog.setIndeterminate(false);
			mDialog.setCancelable(true);
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					mDialog = null;
				}
			});
			mDialog.show();
		}

	}
}
