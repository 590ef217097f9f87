/*
 * Hosts a sortable list inside an activity group. onCreate forwards the list URL, back-button
 * text, create URL and title to SortListActivity, starts it through the local activity manager
 * with a push-left transition and shows its decor view. A view history stack handles back
 * navigation. A single static progress spinner can be shown during loading and is dismissed with
 * the group.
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

public class AgencySort extends ActivityGroup {
	public static AgencySort group;
	public static ArrayList<View> sorthistory;
	static ProgressDialog mDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		sorthistory = new ArrayList<View>();
		group = this;

		Intent in = getIntent();
		String listTabUrl = in.getStringExtra("listTabUrl");
		String btnBackText = in.getStringExtra("btnBackText");
		String createUrl = in.getStringExtra("createurl");
		String title = in.getStringExtra("title");

		Intent intent = new Intent(AgencySort.this, SortListActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("listTabUrl", listTabUrl);
		intent.putExtra("btnBackText", btnBackText);
		intent.putExtra("createurl", createUrl);
		intent.putExtra("title", title);
		System.out.println(listTabUrl + btnBackText + createUrl + title);
		Window window = group.getLocalActivityManager().startActivity(
				"SortListActivity", intent);
		// Applies the push-left enter and exit animations to the child start just made.
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		View view = window.getDecorView();
		replaceView(view);
	}
	public void replaceView(View v) {
		sorthistory.add(v);
		setContentView(v);
	}

	public void back() {
		if (sorthistory.size() > 1) {
			sorthistory.remove(sorthistory.size() - 1);
			setContentView(sorthistory.get(sorthistory.size() - 1));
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
	 * Does nothing if a spinner already exists. The dismiss listener resets the field so a later
	 * call can build a fresh one.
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
