/*
 * Hosts a document screen inside an activity group. onCreate copies the incoming document extras
 * into an intent for DocActivity, starts it through the local activity manager and shows that
 * child's decor view. Views sit on a history stack, so back returns to earlier ones before the
 * group finishes.
 */
package com.selnotix.emp.android.ui;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import java.util.ArrayList;

public class AgencyDoc extends ActivityGroup{
	
		public static AgencyDoc group;
		/**
		 * Stack of shown views, newest last, recreated on every onCreate.
		 */
		public static ArrayList<View> dochistory;	
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			dochistory = new ArrayList<View>();
			group = this;
			
			Intent in = getIntent();
			String docUrl = in.getStringExtra("docUrl");
			String btnBackText= in.getStringExtra("btnBackText");
			String title= in.getStringExtra("title");
			String agency=in.getStringExtra("agency");
			
			Intent intent = new Intent(AgencyDoc.this,DocActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("docUrl",docUrl);
			intent.putExtra("btnBackText", btnBackText);
			intent.putExtra("title", title);
			intent.putExtra("agency", agency);
			System.out.println(docUrl+btnBackText+title+agency);
			Window window = group.getLocalActivityManager().startActivity("DocActivity",intent);
			View view = window.getDecorView();
			replaceView(view);
		}
		
		
		public void replaceView(View v) {
			dochistory.add(v);
			setContentView(v);}
		/**
		 * Pops the current view and shows the one before it. With three views it falls back to the
		 * second; with only the root left it finishes the group.
		 */
		public void back() {
			if(dochistory.size()>1){
				dochistory.remove(dochistory.size()-1);
				setContentView(dochistory.get(dochistory.size()-1));}					          
			else{
				finish();}}
		public void onBackPressed(){
			group.back();
		}	
		
}
