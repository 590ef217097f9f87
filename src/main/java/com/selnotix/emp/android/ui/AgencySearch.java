/*
 * Hosts a search screen inside an activity group. It starts SearchActivity with the incoming model
 * name and an "AgencySearch" agency tag, shows its decor view and keeps a view history stack for
 * back navigation.
 */
package com.selnotix.emp.android.ui;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import java.util.ArrayList;

public class AgencySearch extends ActivityGroup{
	public static AgencySearch group;
	public static ArrayList<View> searchhistory;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		searchhistory = new ArrayList<View>();
		group = this;
		
		Intent in = getIntent();
		in.getStringExtra("searchdata");
		String model = in.getStringExtra("modelName");
		System.out.println(model+">>>>>>>>>>>>>>>>>>model");
		Intent intent = new Intent();
		intent.setClass(this, SearchActivity.class);
		// The incoming search data is read and dropped; the child always starts with an empty
		// search string.
		intent.putExtra("searchdata", ""); 
		intent.putExtra("modelName",model);
		intent.putExtra("agency", "AgencySearch");
		
		Window window = group.getLocalActivityManager().startActivity("SearchActivity", intent);
		View view = window.getDecorView();
		replaceView(view);
	
	}
	
	
	public void replaceView(View v) {
		searchhistory.add(v);
		setContentView(v);
	}

	/**
	 * Leaves the root view in place: back on a single-entry stack finishes the group instead.
	 */
	public void back() {
		if (searchhistory.size() > 1) {
			searchhistory.remove(searchhistory.size() - 1);
			setContentView(searchhistory.get(searchhistory.size() - 1));
		} else {
			finish();
		}
	}

	public void onBackPressed() {
		group.back();
	}	
	
}
