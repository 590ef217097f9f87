/*
 * Runs the login screen. On creation it starts MainService and LazyImageLoader when the network is
 * up and MainService is not already running, builds the views, fills in saved credentials, and may
 * log in at once when auto-login is set. A login starts from the sign-in button, from Enter on the
 * password field or from auto-login; it checks that both fields are filled, disables the form and
 * starts LogoActivity for a result, and onActivityResult then re-enables the form or shows the
 * returned error. State shared through EmpApplication.sPref includes rememberme, use_autologin,
 * the saved username and password, the server address and the logo and background image paths.
 */
package com.selnotix.emp.android.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnotix.emp.android.api.EmpApi;
import com.selnotix.emp.android.app.EmpApplication;
import com.selnotix.emp.android.app.LazyImageLoader;
import com.selnotix.emp.android.logic.MainService;
import com.selnotix.emp.android.ui.base.BaseActivity;
import com.selnotix.emp.android.util.NetUtil;

public class LoginActivity extends BaseActivity{
	
	/**
	 * Request code passed to startActivityForResult in doLogin.
	 */
	private static final int DO_LOGIN = 1;
	private final static String mTag = "LoginActivity";

	private EditText mUsernameEdit;
	private EditText mPasswordEdit;
	private Button mSigninButton;
	private Button mClearAllButton;
	private CheckBox mRememberMe;

	private ImageView mEkpLogo;
	private LinearLayout mBackground = null;

	/**
	 * Spinner dialog built in findViewsById; refresh cancels it.
	 */
	private ProgressDialog mPd;

	private TextView mProgressText;

	/**
	 * Copies of the field text taken on each doLogin call and sent to LogoActivity as extras.
	 */
	private String mUsername;
	private String mPassword;

	/**
	 * The sign-in button makes this visible before it checks the server address.
	 */
	public RelativeLayout mrelativeLayout = null;

	private ImageView mSettingLink;

	/**
	 * Server address read from preferences; post() rewrites it in place into the full URL of the
	 * configuration page.
	 */
	private String sBaseURL;
	/**
	 * post() sets this to "success" when the fetched page holds both expected markers and to null
	 * otherwise; initsBaseurl tests it.
	 */
	private String strResult = null;
	public static String flagtologin = null;
	String flaglistenrer;
	/**
	 * The "reload" extra of the starting intent; a non-empty value skips auto-login for this
	 * creation.
	 */
	String reload;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.i("CheckActivity",
				"CheckActivity------->LoginActivity Created ");

		// The background services start only when the network check passes and MainService reports
		// it is not running.
		if (!NetUtil.checkNet(LoginActivity.this)) {
			MainService.alertNetError(this);
		} else {
			if (!MainService.sIsrun) {
				Intent it = new Intent(this, MainService.class);
				startService(it);

				Intent itt = new Intent(this, LazyImageLoader.class);
				startService(itt);
			}
		}
		// Window features must be requested before setContentView, or Android throws an
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.login);
			
		// Order matters: findViewsById binds the views the next two calls use, and initView runs
		// before setListener, so the checkbox it ticks does not yet trigger rememberMeListener.
		findViewsById();
		
		initView();
		
		setListener();

		try {
			reload = this.getIntent().getStringExtra("reload");
		} catch (Exception e) {
			reload = null;
		}
		System.out.println(reload
				+ "reloadreloadreloadreloadreloadreloadreloadreload");
	
		// The listener is attached by now, so if this changes the box, rememberMeListener runs and
		// stores rememberme as "true".
		if (EmpApplication.sPref.getBoolean("use_autologin", false)) {
			mRememberMe.setChecked(true);
		}

		// isRememberMe is true whenever use_autologin is true, so in effect use_autologin alone
		// decides auto-login; a non-empty reload extra suppresses it and is then cleared.
		if (!TextUtils.isEmpty(reload)) {
			reload = null;
		} else {
			if (isRememberMe() && EmpApplication.sPref.getBoolean("use_autologin", false) ) {
				doLogin();
			}
		}
		
		sBaseURL = EmpApplication.sPref.getString("ekp_url", "");

		// With no server address the user gets a toast and is sent to SettingActivity; otherwise
		// the server logo and background are loaded.
		if (TextUtils.isEmpty(sBaseURL)) {
			Toast.makeText(LoginActivity.this,
					R.string.login_status_null, Toast.LENGTH_LONG).show();
			Intent intent = new Intent();
			intent.setClass(LoginActivity.this, SettingActivity.class);
			startActivity(intent);
		} else {
			System.out.println("洗照片");
			try {
				initLogoBgUrl();
				initBackgroundBgUrl();
			} catch (Exception e) {
				// Falls back to the bundled background and logo drawables if the image setup
				// throws.
				mBackground.setBackgroundResource(R.drawable.ekpback);
				mEkpLogo
						.setImageResource(R.drawable.logo);
				e.printStackTrace();
			}

		}
	}

	private void initBackgroundBgUrl() {
		try {
			if (TextUtils.isEmpty(EmpApplication.sPref.getString("background_bg_url", ""))) {
				// 无背景图片
				Log.v("TAG", "BACKGROUND_URL:background_bg_url");
			} else {
				// 有背景图片
				String logoBgUrl = "";
				if (EmpApplication.sPref.getString("background_bg_url", "").startsWith(
						"http:")
						|| EmpApplication.sPref.getString("background_bg_url",
								"").startsWith("https:")) {
					logoBgUrl = EmpApplication.sPref.getString("background_bg_url", "");
				} else {
					logoBgUrl = EmpApplication.sBaseURL
							+ EmpApplication.sPref.getString("background_bg_url",
									"");
					System.out.println(logoBgUrl);
					Log.v("TAG", "logoBgUrl:" + logoBgUrl);
				}
				if (EmpApplication.sIsUsedServerIcons && !TextUtils.isEmpty(logoBgUrl)) {
					MainService.doDownLoadBackground(mBackground, logoBgUrl);
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Resolves the logo URL by the same rule as the background. The download also needs
	 * NetUtil.checkUrl to pass; an empty preference leaves the URL empty, and the isEmpty test
	 * then blocks the download.
	 */
	private void initLogoBgUrl() {
		try {
			String logoBgUrl = "";
			if (!TextUtils.isEmpty(EmpApplication.sPref.getString("logo_bg_url", ""))) {
				// 有logo图片
				if (EmpApplication.sPref.getString("logo_bg_url", "").startsWith(
						"http:")
						|| EmpApplication.sPref.getString("logo_bg_url", "")
								.startsWith("https:")) {
					logoBgUrl = EmpApplication.sPref.getString("logo_bg_url", "");
				} else {
					logoBgUrl = EmpApplication.sBaseURL
							+ EmpApplication.sPref.getString("logo_bg_url", "");
					System.out.println(logoBgUrl);
					Log.v("TAG", "logoBgUrl:" + logoBgUrl);
				}

			}
			if (NetUtil.checkUrl(logoBgUrl) && EmpApplication.sIsUsedServerIcons
					&& !TextUtils.isEmpty(logoBgUrl)) {
				System.out.println(EmpApplication.sIsUsedServerIcons+ "aaaaaaaaaaaa");
				MainService.doDownLoadImage(mEkpLogo,logoBgUrl);
			}
		} catch (Exception e) {
			
		}
	}
	

	protected void onStart() {
		Log.i("CheckActivity",
				"CheckActivity------->LoginActivity Started ");
		super.onStart();
	}

	/**
	 * Prefills the form when rememberme is "true" or auto-login is on. The fields are filled only
	 * if a username is stored, and the password comes from the stored preference with it.
	 */
	private void initView() {
		if ("true".equals(EmpApplication.sPref.getString("rememberme", ""))
				|| EmpApplication.sPref.getBoolean("use_autologin", false)) {
			String username = EmpApplication.sPref.getString("username", "");
			mRememberMe.setChecked(true);
			if (!TextUtils.isEmpty(username)) {
				mUsernameEdit.setText(EmpApplication.sPref.getString("username", ""));
				mPasswordEdit.setText(EmpApplication.sPref.getString("password", ""));
				
			}
		}
	}

	private void findViewsById() {
		mUsernameEdit = (EditText) findViewById(R.id.loginUserNameEdit);
		// Puts the cursor at the end of any text present; enableLogin does the same after later
		// edits.
		mUsernameEdit.setSelection(mUsernameEdit.length());
		mUsernameEdit.setOnClickListener(new UsernameClickListener());
		mUsernameEdit.setOnKeyListener(mUsernameEditKeyHandler);
		mPasswordEdit = (EditText) findViewById(R.id.loginPasswordEdit);
		mPasswordEdit.setOnKeyListener(enterPasswordKeyHandler);
		mPasswordEdit.setOnClickListener(new PasswordClickListener());
		// Selecting all on focus lets a retyped password replace the prefilled one.
		mPasswordEdit.setSelectAllOnFocus(true);;
		mSigninButton = (Button) findViewById(R.id.loginSubmit);
		mRememberMe = (CheckBox) findViewById(R.id.loginRememberMeCheckBox);
		mSettingLink = (ImageView) findViewById(R.id.settingbutton);
		mEkpLogo = (ImageView) findViewById(R.id.ekp_logo);
		mPd = new ProgressDialog(this);
		mPd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mPd.setMessage("登录中，请稍候！");
		mBackground = (LinearLayout) findViewById(R.id.background_login);

		mrelativeLayout = (RelativeLayout) findViewById(R.id.login_imrela);

	}

	private OnClickListener clearListener = new OnClickListener() {
		public void onClick(View v) {
			clearForm();
		}
	};
	private OnClickListener settingListener = new OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent().setClass(LoginActivity.this,
					SettingActivity.class);
			startActivity(intent);
		}

	};

	/**
	 * Besides returning the result, this ticks the checkbox as a side effect whenever it returns
	 * true.
	 */
	private boolean isRememberMe() {
		boolean result = false;
		if ("true".equals(EmpApplication.sPref.getString("rememberme", "")) || EmpApplication.sPref.getBoolean("use_autologin", false)) {
			mRememberMe.setChecked(true);
			result = true;
		}
		return result;
	}

	/**
	 * Empties both fields, shows the keyboard and puts focus on the username field.
	 */
	private void clearForm() {
		mUsernameEdit.setText("");
		mPasswordEdit.setText("");
		setKeyboardShow(true);
		mUsernameEdit.requestFocus();
	}

	private OnCheckedChangeListener rememberMeListener = new OnCheckedChangeListener() {

		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// While auto-login is on, "true" is stored even when the box is unchecked.
			if (mRememberMe.isChecked() || EmpApplication.sPref.getBoolean("use_autologin", false)) {
				EmpApplication.sPref.edit().putString("rememberme",
						"true").commit();
			} else {
				EmpApplication.sPref.edit().putString("rememberme",
						"false").commit();
			}
		}
	};
	class UsernameClickListener implements OnClickListener{
		
		public void onClick(View v) {

		}
	}
	class PasswordClickListener implements OnClickListener{
		public void onClick(View v) {
			
		}
	}

	private void setListener() {
		mSigninButton.setOnClickListener(submitListener);
		mRememberMe.setOnCheckedChangeListener(rememberMeListener);
		mSettingLink.setOnClickListener(settingListener);
	}

	@Override
	protected void onDestroy() {
		Log.d(mTag, "onDestory");
		super.onDestroy();

		Log.i("CheckActivity",
				"CheckActivity------->LoginActivity Destroied ");
	}

	@Override
	protected void onStop() {
		Log.d(mTag, "onStop");
		super.onStop();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onResume() {
		// Reloads shared preferences each time the screen comes back to the foreground, for
		// example after returning from SettingActivity.
		EmpApplication.RefreshPreference();
		super.onResume();
	}

	private void updateToast(String progress) {
		// Every message shown this way also re-enables the form.
		enableLogin();
		Toast t = Toast.makeText(this, progress, Toast.LENGTH_LONG);
		t.setGravity(Gravity.BOTTOM, 0, 0);
		t.show();
	}

	private void enableLogin() {
		mUsernameEdit.setEnabled(true);
		mUsernameEdit.setSelection(mUsernameEdit.length());
		mPasswordEdit.setEnabled(true);
		mSigninButton.setEnabled(true);
	}

	private void disableLogin() {
		mUsernameEdit.setEnabled(false);
		mPasswordEdit.setEnabled(false);
		mSigninButton.setEnabled(false);
	}

	private OnClickListener submitListener = new OnClickListener() {

		// The address is read again on each click, so a change made in SettingActivity takes
		// effect; with an empty address only a toast appears and no login starts.
		public void onClick(View v) {
			mrelativeLayout.setVisibility(View.VISIBLE);
			sBaseURL = EmpApplication.sPref.getString("ekp_url", "");

			if (TextUtils.isEmpty(sBaseURL)) {
				Toast.makeText(LoginActivity.this,
						R.string.login_error_address, Toast.LENGTH_LONG).show();
			} else {
				doLogin();
			}
		}

	};

	/**
	 * Hides the keyboard and disables the form first. The form stays disabled until a validation
	 * failure or onActivityResult re-enables it.
	 */
	private void doLogin() {
		setKeyboardShow(false);
		disableLogin();
		mUsername = mUsernameEdit.getText().toString();
		mPassword = mPasswordEdit.getText().toString();
		// 查看用户名和密码是否填写等信息
		boolean validUsername = !TextUtils.isEmpty(mUsername);
		boolean validPassword = !TextUtils.isEmpty(mPassword);

		// Both flags are computed already, so the non-short-circuit & gives the same result as &&.
		if (validUsername & validPassword) {

			Intent intent = new Intent();
			intent.setClass(this, LogoActivity.class);
			intent.putExtra("username", mUsername);
			intent.putExtra("password", mPassword);
			startActivityForResult(intent, DO_LOGIN);

		} else {
			updateToast(getString(R.string.login_status_null_username_or_password));
			enableLogin();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled LogoActivity only re-enables the form.
		if (resultCode == RESULT_CANCELED) {
			enableLogin();
			return;
		}
		try {
			// On any other result the errInfo extra is shown in a dialog and the form stays
			// disabled; a null intent or missing extras throws and ends in the catch, which
			// re-enables the form and shows a timeout toast.
			String  errMessage=data.getExtras().getString("errInfo");
			showMessageDialog(errMessage);
		} catch (Exception e) {
			enableLogin();
			Toast.makeText(this, "连接超时", Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}

	// 显示输入法
	private void setKeyboardShow(boolean bIsShow) {
		// The username field serves as the anchor for both showing and hiding the keyboard.
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (bIsShow)
			imm.showSoftInput(mUsernameEdit, 0);
		else
			imm.hideSoftInputFromWindow(mUsernameEdit.getWindowToken(), 0);
	}

	@Override
	public void init() {
		// Called through BaseActivity; re-enables the form and ticks the box when auto-login is
		// set.
		enableLogin();
		if (EmpApplication.sPref.getBoolean("use_autologin", false)) {
			mRememberMe.setChecked(true);
		}

	}

	public void initsBaseurl() {
		// post() fetches the configuration page before the check. An empty address or a result
		// other than "success" sends the user to SettingActivity; otherwise the logo and
		// background are loaded.
		post();
		if(TextUtils.isEmpty(sBaseURL)||TextUtils.isEmpty(strResult)||!strResult.equals("success")){
			Toast.makeText(LoginActivity.this,
					R.string.login_status_null, Toast.LENGTH_LONG).show();
			Intent intent = new Intent();
			intent.setClass(LoginActivity.this, SettingActivity.class);
			startActivity(intent);
		}else{
			initLogoBgUrl();
			initBackgroundBgUrl();
		}
	}
	@Override
	public void refresh(Object... param) {
		// param[0] selects the case: 0 shows a failure toast and 1 carries a status string in
		// param[1]. The progress dialog is cancelled and the form re-enabled in every case.
		int type = (Integer) param[0];
		mPd.cancel();
		enableLogin();
		switch (type) {
		case 0:
			updateToast("获取数据失败");
			break;
		case 1:
			String status = (String) param[1];
			if (!TextUtils.isEmpty(status)) {
				status.equals(getString(R.string.login_status_success));
			}
			break;
		default:
			break;
		}
	}

	private String post() {

		sBaseURL = EmpApplication.sPref.getString("ekp_url", "");
		if (TextUtils.isEmpty(sBaseURL)) {
			sBaseURL = "http://demo.server.example:88/ekp";
		}

		if (sBaseURL != "") {// 判断域名是否添加协议
			if (sBaseURL.length() < 7) {
				sBaseURL = "http://" + sBaseURL
						+ "/third/pda/resource/html/pdacfg.html";
			} else if (sBaseURL.startsWith("http://")
					|| sBaseURL.startsWith("https://")) {
				if (sBaseURL.substring(0, 7).equals("http://")) {
					sBaseURL += "/third/pda/resource/html/pdacfg.html";
				} else if (sBaseURL.substring(0, 8).equals("https://")) {
					sBaseURL += "/third/pda/resource/html/pdacfg.html";
				}
			} else if (sBaseURL.length() >= 7) {
				sBaseURL = "http://" + sBaseURL
						+ "/third/pda/resource/html/pdacfg.html";
			}
		}
		try {
			strResult = MainService.sApi.getDetailUrl(sBaseURL);
			// The fetch counts as "success" only when the response contains both "versionUrl" and
			// "cfgUrl". If the fetch throws, strResult keeps whatever value it had before.
			if (strResult.contains("versionUrl")&& strResult.contains("cfgUrl")) {
				strResult = "success";
			} else {
				strResult = null;
			}

		} catch (Exception e) {
			System.out.println("bbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbb");
		}
		return strResult;
	}
	private void getMenu() {
		// Refreshes the server configuration version and reloads the menu only when its version
		// differs from the one held in MainService. The to-do count is fetched on every call.
		MainService.getEKPDesignVersionInfo(MainService.sCfg);

		MainService.sCvg = MainService.sApi.getConfigVersion();

		if (!MainService.sCvg.getMenuVersion().equals(
				MainService.sMenuVersion)) {
			MainService.sMenuVersion = MainService.sCvg.getMenuVersion();
			EmpApplication.sMenuInfo = MainService.sApi.getMenuInfo();
		}
			
		MainService.sTodoCount = EmpApi.getToDoCount(
				EmpApplication.sMenuInfo.getToDoCountUrl());
	

		// When the icon version changes, a value that also differs from the stored "iconVersion"
		// is saved and the image cache cleared before the icon info and icons are fetched again.
		if (!MainService.sCvg.getIconVersion().equals(
				MainService.sIconVersion)) {
			MainService.sIconVersion = MainService.sCvg.getIconVersion();
			if(!MainService.sIconVersion.equals(
					EmpApplication.sPref.getString("iconVersion", ""))){
				EmpApplication.sPref.edit().putString("iconVersion",
						MainService.sCvg.getIconVersion()).commit();			
				EmpApplication.sImageLoader.getImageManager().clear();
			}
			MainService.sIconInfo = MainService.sApi.getIconInfo();
			MainService.getIconsByIconInfo();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		// Back is consumed and handed to ConfirmExit instead of closing the screen directly.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ConfirmExit();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;

	}
	private OnKeyListener enterPasswordKeyHandler = new OnKeyListener() {
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			System.out.println(v + ">>" + keyCode + ">>" + event);
			boolean flag;
			switch (keyCode) {
			case KeyEvent.KEYCODE_ENTER:
			case KeyEvent.KEYCODE_DPAD_CENTER:
				// Acting only on ACTION_UP starts one login per key press. Returning true for both
				// the down and the up event keeps the default Enter handling from running.
				if (event.getAction() == KeyEvent.ACTION_UP) {
					doLogin();
				}
				flag = true;
				break;
			default:
				flag = false;
			}
			return flag;
		}
	};
	private OnKeyListener mUsernameEditKeyHandler = new OnKeyListener() {
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			System.out.println(v + ">>" + keyCode + ">>" + event);
			boolean flag;
			switch (keyCode) {
			case KeyEvent.KEYCODE_ENTER:
			case KeyEvent.KEYCODE_DPAD_CENTER:
				if (event.getAction() == KeyEvent.ACTION_UP) {
					// Enter on the username field moves focus to the password field instead of
					// submitting.
					mPasswordEdit.requestFocus();
				}
				flag = true;
				break;
			default:
				flag = false;
			}
			return flag;
		}
	};
	public void showMessageDialog(String message){
		// Shows the message in a dialog whose single button only dismisses it.
		Dialog dialog = new AlertDialog.Builder(this).
		setTitle("提示") //设置对话框标题
		.setMessage(message) //设置显示的内容
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {//添加确定按钮
			@Override
			public void onClick(DialogInterface dialog, int which) {//确定按钮的响应事件
				dialog.dismiss();
			}
		} ).create();//创建对话框
			dialog.show();//显示对话框
		
	}
}
