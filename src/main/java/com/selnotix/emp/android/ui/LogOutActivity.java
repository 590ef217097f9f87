/*
 * Shows a logout prompt whose cancel just closes it and whose exit opens LoginActivity with
 * "reload" set to "yes" and then closes.
 */
package com.selnotix.emp.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class LogOutActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logout_dialog);
	}
	
	public void cancel(View v){
		finish();
	}
	public void exit(View v){
		Intent intent = new Intent(LogOutActivity.this, LoginActivity.class);
		intent.putExtra("reload", "yes");
		startActivity(intent);
		finish();
	}
}
