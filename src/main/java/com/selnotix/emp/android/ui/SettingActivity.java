/*
 * Settings screen: reads the saved preferences into fields, shows them on slip switches and an
 * address field, and writes them back only when Save is pressed. Switch callbacks change only the
 * in-memory fields, so Cancel or Back loses them. If the saved server address changes, Save also
 * clears the stored background and logo paths, the icon version and the image cache, so
 * LogoActivity loads them again from the new server.
 */
package com.selnotix.emp.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.selnotix.emp.android.app.EmpApplication;
import com.markupartist.android.widget.MySlipSwitch;

public class SettingActivity extends Activity {

	/**
	 * Set by the Save click and read by dosave; true only when the address text differs from the
	 * saved ekp_url.
	 */
	private boolean flag=false;
	
	private  boolean autologin,remember_pass;
	private Button cancel_setting_btn,save_setting_btn;
	private	boolean	not_screen,pull_notes; //推送
	private	boolean	use_server_image; //手势
	private EditText edittext; //服务器地址
	private MySlipSwitch main_myslipswitch_autologin,main_myslipswitch_remember_pass,main_myslipswitch_pull_note;
	private RelativeLayout check_relativelayout,aboutrelativelayout,exitrelativelayout;
	private MySlipSwitch main_myslipswitch_not_screen;
	private MySlipSwitch main_myslipswitch_use_server_image;
	private String ekp_url;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
	
		initview();
		
		// When opened with logined true the address field cannot be edited, so the server cannot
		// change during a logged-in session.
		boolean islogin= getIntent().getBooleanExtra("logined", false);
		Log.v("TAG","islogin:"+islogin);
		if(islogin){
			
			edittext.setFocusable(false);
			edittext.setEnabled(false);
		}else{
			
			edittext.setFocusable(true);
			edittext.setEnabled(true);	
		}
	
	
		MyOnSwitchListener myonSwitchlisten  =   new MyOnSwitchListener(R.id.main_myslipswitch);  
	     main_myslipswitch_autologin.setOnSwitchListener(R.id.main_myslipswitch, myonSwitchlisten);
	     
	     MyOnSwitchListener myonSwitchlisten_remember=   new MyOnSwitchListener(R.id.main_myslipswitch_remember_pass);
		   main_myslipswitch_remember_pass.setOnSwitchListener(R.id.main_myslipswitch_remember_pass, myonSwitchlisten_remember);
	     
		    MyOnSwitchListener myonSwitchlisten_pull=   new MyOnSwitchListener(R.id.main_myslipswitch_pull_note);
		   main_myslipswitch_pull_note.setOnSwitchListener(R.id.main_myslipswitch_pull_note, myonSwitchlisten_pull);
		   
	     //注册监听器取消
		   cancel_setting_btn.setOnClickListener(new SettingButtonListener());
	     //注册监听器保存
		   save_setting_btn.setOnClickListener(new SettingButtonListener());
	     //注册监听器手动检查更新
		   check_relativelayout.setOnClickListener(new SettingButtonListener());
		   aboutrelativelayout.setOnClickListener(new SettingButtonListener());
		   exitrelativelayout.setOnClickListener(new SettingButtonListener());
	}

	
	/**
	 * 初始化界面
	 */
	private void initview() {
		
		autologin = EmpApplication.sPref.getBoolean("use_autologin", false);
		// Remember-password is stored as the string "true" or "false" and not as a boolean, so any
		// other stored value reads as off.
		remember_pass = "true".equals(EmpApplication.sPref.getString("rememberme", ""));
		pull_notes = EmpApplication.sPref.getBoolean("check_message", false);
		not_screen	=	EmpApplication.sPref.getBoolean("force_screen_orientation_portrait", false);
		use_server_image=EmpApplication.sPref.getBoolean("use_gestrue", true);
		ekp_url=EmpApplication.sPref.getString("ekp_url", "");
		main_myslipswitch_autologin = (MySlipSwitch) findViewById(R.id.main_myslipswitch);
		main_myslipswitch_autologin.setImageResource(R.drawable.bkg_switch, R.drawable.bkg_switch, R.drawable.btn_slip);	
		main_myslipswitch_autologin.setSwitchState(autologin);
		
		main_myslipswitch_remember_pass = (MySlipSwitch) findViewById(R.id.main_myslipswitch_remember_pass);
		main_myslipswitch_remember_pass.setImageResource(R.drawable.bkg_switch, R.drawable.bkg_switch, R.drawable.btn_slip);	
		main_myslipswitch_remember_pass.setSwitchState(remember_pass);
		
		main_myslipswitch_pull_note=(MySlipSwitch) findViewById(R.id.main_myslipswitch_pull_note);
		main_myslipswitch_pull_note.setImageResource(R.drawable.bkg_switch, R.drawable.bkg_switch, R.drawable.btn_slip);	
		main_myslipswitch_pull_note.setSwitchState(pull_notes);
		
		check_relativelayout=(RelativeLayout) findViewById(R.id.check_relativelayout);
		aboutrelativelayout=(RelativeLayout) findViewById(R.id.aboutrelativelayout);
		exitrelativelayout=(RelativeLayout) findViewById(R.id.exitrelativelayout);
		edittext=(EditText) findViewById(R.id.ekp_url);
		if(!TextUtils.isEmpty(ekp_url)){
		edittext.setText(ekp_url);}
		cancel_setting_btn = (Button) findViewById(R.id.canclesetting);
		save_setting_btn = (Button) findViewById(R.id.savesetting);
		
		
	}
    
	
	
	
 public class SettingButtonListener implements View.OnClickListener{

	 
	 public void onClick(View v) {
	
		 switch (v.getId()) {
		case R.id.canclesetting:
			finish();
			break;
		 // Compares the saved address with the field text before overwriting it; for example a
		 // saved empty address and a typed one give flag true.
		 case R.id.savesetting:
		if(!ekp_url.equals(edittext.getText().toString())){	//服务器地址改变
			flag=true;
			Log.v("TAG", "地址改变了！");
		}else
			flag=false;
		ekp_url=edittext.getText().toString();
		dosave();
		finish();
			 
			break;
		 case R.id.check_relativelayout:
			 Intent intent=new Intent(SettingActivity.this, HandCheck.class);
			 startActivity(intent);
			 //手动检测更新
			 break;
		 case R.id.aboutrelativelayout:
			 Intent intent2=new Intent(SettingActivity.this, AboutActivity.class);
			 startActivity(intent2);
			 //关于页面
			 break;
		 // The screen is finished before ExitActivity is started, so it is not left on the back
		 // stack.
		 case R.id.exitrelativelayout:
			 Intent intentexit=new Intent(SettingActivity.this, ExitActivity.class);
			 finish();
			 startActivity(intentexit);
			 //退出页面
			 break;
		 default:
			 break;
		 }
		 
	}
	 
	}
	
/**
 * Each key is committed separately and the address is always written; only autologin, rememberme
 * and check_message are saved from the switches.
 */
public void dosave(){
	
		EmpApplication.sPref.edit().putString("ekp_url", ekp_url).commit();
		// Clearing logo_bg_url and background_bg_url makes LogoActivity skip those downloads, and
		// the empty iconVersion makes its icon version check clear the cache and fetch icons
		// again.
		if( flag == true )	//当地址改变的时候才重新加载背景和图标
		{
			EmpApplication.sPref.edit().putString("background_bg_url", "").commit();
			EmpApplication.sPref.edit().putString("logo_bg_url", "").commit();
			EmpApplication.sPref.edit().putString("iconVersion", "").commit();
			EmpApplication.sImageLoader.getImageManager().clear();
		}
	EmpApplication.sPref.edit().putBoolean("use_autologin", autologin).commit();	
	EmpApplication.sPref.edit().putString("rememberme", String.valueOf(remember_pass)).commit();
	EmpApplication.sPref.edit().putBoolean("check_message", pull_notes).commit();
	
	
}

/**
 * One instance is registered per switch; it branches on the id given to onSwitched, and the ids
 * passed at registration match its cases.
 */
public class MyOnSwitchListener implements MySlipSwitch.OnSwitchListener {
	int id;
     public MyOnSwitchListener(int id){
		super();
		this.id=id;
	}
 	public void onSwitched(int id, boolean isSwitchOn) {
 	 

		switch(id){
		case R.id.main_myslipswitch:
			autologin =isSwitchOn;    
			break;
		case R.id.main_myslipswitch_remember_pass:
	    	remember_pass=isSwitchOn;
			break;    
		case R.id.main_myslipswitch_pull_note:
				pull_notes=isSwitchOn;
			break;

	  }


 }


}
	
}
