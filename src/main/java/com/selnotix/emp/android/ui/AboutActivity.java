/*
 * Shows the about screen with the app name, the version label and the installed versionName in one
 * TextView.
 */
package com.selnotix.emp.android.ui;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		TextView version = (TextView) findViewById(R.id.version);
		try {
			version.setText(getString(R.string.app_name) + " " + getString(R.string.about_version)
					+ getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			// If the package lookup fails, only the app name is shown.
			version.setText(R.string.app_name);
		}
	}
}
