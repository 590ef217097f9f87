/*
 * Shows the exit dialog layout and handles its two buttons.
 */
package com.selnotix.emp.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.selnotix.emp.android.logic.MainService;

public class ExitActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exit_dialog);
	}

	/** 确定：关闭所有界面并停止后台服务 */
	public void exitbutton0(View v) {
		// killallActivity is static, so no binding to the service is needed; the service is
		// stopped separately afterwards.
		MainService.killallActivity();
		stopService(new Intent(this, MainService.class));
		finish();
	}

	/** 取消：回到原来的界面 */
	public void exitbutton1(View v) {
		finish();
	}
}
