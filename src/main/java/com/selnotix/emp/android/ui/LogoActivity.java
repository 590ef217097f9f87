/*
 * Splash and startup screen that chains server checks and login through numbered Task objects
 * queued on MainService, then opens MainActivity. The refresh method handles codes 17, 1, 10 and
 * 18, the same numbers given to Task, so the normal order is: check the server address (17), log
 * in (1), load menu and icon data (10), and optionally register for push messages (18). Any
 * failure puts an errInfo string into an Intent, sets result code 4 and finishes. The background
 * and logo images are loaded from preference paths first, and the logo fades in while these steps
 * run.
 */
package com.selnotix.emp.android.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotix.emp.android.api.EmpApi;
import com.selnotix.emp.android.api.http.HttpException;
import com.selnotix.emp.android.app.EmpApplication;
import com.selnotix.emp.android.logic.MainService;
import com.selnotix.emp.android.logic.Task;
import com.selnotix.emp.android.ui.base.BaseActivity;
import com.selnotix.emp.android.util.NetUtil;

import java.io.File;
import java.util.HashMap;

import org.androidpn.client.ServiceManager;

public class LogoActivity extends BaseActivity {
	private final String TAG			= getClass().getName();

	private ImageView						mLoadingBg;

	private TextView						mTxtLoading;

	private String							mUserName, mPassWord;

	private String							sBaseURL;

	/**
	 * Message codes for the handler below; only UPDATA_NONEED starts further work, the rest only
	 * change the status text.
	 */
	private final int		UPDATA_NONEED		= 0;
	private final int		UPDATA_CLIENT		= 1;
	private final int		GET_UNDATAINFO_ERROR	= 2;
	private final int		SDCARD_NOMOUNTED		= 3;
	private final int		DOWN_ERROR			= 4;
	private final int		UPDATA_UI				= 5;
	private final int		LOGOACTIVITY_FINISHED	= 6;
	
	private LinearLayout mBackground	=	null;

	/**
	 * Built with the no-argument constructor during field setup, so it is bound to the thread that
	 * creates the activity and handleMessage runs there, where the TextView may be touched.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			// Besides showing the text, this case starts login with the credentials saved in
			// onCreate.
			case UPDATA_NONEED:
				mTxtLoading.setText(getString(R.string.no_need_to_update));
				doLogin(mUserName, mPassWord);
				break;
			case UPDATA_CLIENT:
				mTxtLoading.setText(getString(R.string.need_to_update));
				break;
			case GET_UNDATAINFO_ERROR:
				mTxtLoading.setText(getString(R.string.get_undatainfo_error));
				break;
			case SDCARD_NOMOUNTED:
				mTxtLoading.setText(getString(R.string.sdk_card_no_used));
				break;
			case DOWN_ERROR:
				mTxtLoading.setText(getString(R.string.down_error));
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.logo);

		mLoadingBg = (ImageView) findViewById(R.id.logo_bg);
		mTxtLoading = (TextView) findViewById(R.id.txtLoding);
		mBackground	=	(LinearLayout) findViewById(R.id.background_logo);

		// Credentials come from the launching Intent and are null if the extras are missing; they
		// are passed on unchanged to every later doLogin call.
		Intent intent = getIntent();
		mUserName = intent.getStringExtra("username");
		mPassWord = intent.getStringExtra("password");
		Log.i("CheckActivity", "CheckActivity------->LogoActivity Created ");
	}


	/**
	 * Queues Task 1 with the activity name and credentials; the login status later arrives in
	 * refresh case 1.
	 */
	public void doLogin(String username, String password) {
		HashMap<String, Object> hm = new HashMap<String, Object>();
		hm.put("activityName", "LogoActivity");
		hm.put("username", username);
		hm.put("password", password);
		Task ts = new Task(1, hm);
		MainService.newTask(ts);
	}
	/**
	 * Decides whether to use push messaging; check_message defaults to true when the preference
	 * has never been written.
	 */
	public void messagecheck(){
		boolean checkMessage=EmpApplication.sPref.getBoolean("check_message", true);
		System.out.println(checkMessage+">>>>>>message check<<<<<<<<<<");
		String host=MainService.sDesignInfo.getHost();
		String port=MainService.sDesignInfo.getPort();
		// Push is started only when host and port are both non-empty and the preference allows it;
		// doCheckMessage then queues Task 18, and refresh case 18 opens the main screen.
		if (!TextUtils.isEmpty(host)&&!TextUtils.isEmpty(port)&&checkMessage) {
		    System.out.println("你妹"+host+port);
		    ServiceManager serviceManager = new ServiceManager(this);
	        serviceManager.setNotificationIcon(R.drawable.notification);
	        serviceManager.startService();
	        doCheckMessage();
		}
		else{
			// Writes check_message as false, so the settings screen later shows push turned off;
			// the service is stopped and the main screen opens at once without Task 18.
			EmpApplication.sPref.edit().putBoolean("check_message", false).commit();
			System.out.println("你妹。空的"+host+port);
			ServiceManager serviceManager = new ServiceManager(this);
	        serviceManager.setNotificationIcon(R.drawable.notification);
	        serviceManager.stopService();
	        lastlogin();
			
		}
	
	}
	/**
	 * Only the activity name is sent; the outcome comes back as "success" or "error" in refresh
	 * case 18.
	 */
	public void doCheckMessage(){
		HashMap<String, Object> hm = new HashMap<String, Object>();
		hm.put("activityName", "LogoActivity");
		Task ts = new Task(18, hm);
		MainService.newTask(ts);
		
	}
	/**
	 * If starting the expiry check throws, for example because sMyself is not set, the activity
	 * finishes and Task 10 is never queued.
	 */
	private void onLoginSuccess() {
		try {
			_startExpriesCheck(EmpApplication.sMyself.getTimerout());
		} catch (Exception e) {
			finish();
			e.printStackTrace();
			return;
		}
		
		Task ts = new Task(10, null);
		MainService.newTask(ts);
	}
	/**
	 * First network step, called from init; the reply arrives in refresh case 17.
	 */
	private void doCheckUrl(){
		mTxtLoading.setText("验证服务器地址");
		Task ts	=	new	Task(17, null);
		MainService.newTask(ts);
	}
	private void initBackgroundBgUrl()
	{
		if( !TextUtils.isEmpty( EmpApplication.sPref.getString("background_bg_url", "") ) )
		{
			String backgroundBgUrl	=	null;
			// Values starting with http: or https: are used as they are; anything else is treated
			// as relative, so "img/bg.png" becomes sBaseURL followed by "img/bg.png".
			if( EmpApplication.sPref.getString("background_bg_url", "").startsWith("http:") || EmpApplication.sPref.getString("background_bg_url", "").startsWith("https:") )
				backgroundBgUrl	=	EmpApplication.sPref.getString("background_bg_url", "");
			else
				backgroundBgUrl	=	EmpApplication.sBaseURL + EmpApplication.sPref.getString("background_bg_url", "");
			// Unlike the logo, the background URL is not checked with NetUtil.checkUrl before
			// download.
			if( EmpApplication.sIsUsedServerIcons && !TextUtils.isEmpty(backgroundBgUrl))
		    {
				MainService.doDownLoadBackground(mBackground, backgroundBgUrl);	//设置背景
		    }
		}
	}
	/**
	 * An empty logo_bg_url skips the download, which SettingActivity causes by clearing it after a
	 * server address change, but the fade animation always runs.
	 */
	private void initLoadingBgUrl() {
		if( !TextUtils.isEmpty( EmpApplication.sPref.getString("logo_bg_url", "") ) )
		{
			String logoBgUrl	=	null;
			if( EmpApplication.sPref.getString("logo_bg_url", "").startsWith("http:") || EmpApplication.sPref.getString("logo_bg_url", "").startsWith("https:") )
				logoBgUrl	=	EmpApplication.sPref.getString("logo_bg_url", "");
		    else
		    {
			    logoBgUrl	=	EmpApplication.sBaseURL + EmpApplication.sPref.getString("logo_bg_url", "");
			    System.out.println(logoBgUrl);
		    }
			// The download needs a reachable URL per NetUtil.checkUrl and server icons turned on;
			// otherwise the layout's default image stays.
			if( NetUtil.checkUrl(logoBgUrl) && EmpApplication.sIsUsedServerIcons && !TextUtils.isEmpty(logoBgUrl))
		    {
		    	System.out.println(EmpApplication.sIsUsedServerIcons+"aaaaaaaaaaaa");
				MainService.doDownLoadImage(mLoadingBg, logoBgUrl);
		    }
		}

		// Fades from 10% to full opacity over 3000 ms; the listener callbacks are empty, so
		// nothing waits for the animation to end.
		AlphaAnimation animation = new AlphaAnimation(0.1f, 1.0f);
		animation.setDuration(3000);
		mLoadingBg.startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener()
		{
			public void onAnimationEnd(Animation arg0)
			{
			}

			public void onAnimationRepeat(Animation animation)
			{

			}

			public void onAnimationStart(Animation animation)
			{
			}

		});

	}

	private void doUIUpdate(String strMsg)
	{
		Message msg = new Message();
		msg.what = UPDATA_UI;
		msg.obj		=	strMsg;
		handler.sendMessage(msg);

		Log.i("CheckLogoActivity", "CheckActivity------->LogoActivity----->doUIUpdate()  sendMessage 'UPDATA_UI' to handler");
	}
	/**
	 * Brings cached menu and icon data up to date. The menu is fetched again only when the
	 * server's menu version differs from MainService.sMenuVersion; the to-do count is fetched on
	 * every call.
	 */
	private void getMenu() throws Exception{
			MainService.getEKPDesignVersionInfo(MainService.sCfg);
			MainService.sCvg = MainService.sApi.getConfigVersion();
			
			if (MainService.sCvg.getMenuVersion() != null)
			{
				if (!MainService.sCvg.getMenuVersion().equals(MainService.sMenuVersion))
				{
					MainService.sMenuVersion = MainService.sCvg.getMenuVersion();
					EmpApplication.sMenuInfo = MainService.sApi.getMenuInfo();
				}
			}
			String todoCountUrl = EmpApplication.sMenuInfo.getToDoCountUrl();
			MainService.sTodoCount = EmpApi.getToDoCount(todoCountUrl);

			System.out.println(MainService.sCvg.getIconVersion()+">>>>>>>>>MainService.sCvg.getIconVersion()<<<<<<<"+MainService.sTodoCount);
			// Icon info is fetched again when the in-memory icon version changes; the image cache
			// is cleared only if the version also differs from the stored iconVersion. Example:
			// stored "3", server "4", so "4" is written, the cache is cleared and icons are loaded
			// again.
			if (!MainService.sCvg.getIconVersion().equals(MainService.sIconVersion))
			{
				MainService.sIconVersion = MainService.sCvg.getIconVersion();
				
				if (!MainService.sIconVersion.equals(EmpApplication.sPref.getString("iconVersion", "")))
				{
					EmpApplication.sPref.edit().putString("iconVersion", MainService.sCvg.getIconVersion()).commit();
					EmpApplication.sImageLoader.getImageManager().clear();
				}
				MainService.sIconInfo = MainService.sApi.getIconInfo();
				MainService.getIconsByIconInfo();
			}

	}
	/**
	 * HttpException from getMenu is only logged, so the push check and the main screen still
	 * follow; other exceptions go up to refresh case 10, which reports a network error.
	 */
	protected void startMainActivity() throws Exception
	{
		try {
			getMenu();
		} catch (HttpException e) {
			e.printStackTrace();
		}
		mTxtLoading.setText("检测推送服务");
		messagecheck();
		
	}

	/**
	 * Finishing after startActivity takes this screen off the back stack, so Back from
	 * MainActivity does not come here.
	 */
	protected void lastlogin(){
		Intent intent = new Intent().setClass(LogoActivity.this, MainActivity.class);
		startActivity(intent);
		finish();
			
	}

	protected void downLoadApk()
	{

	}
	
	protected void installApk(File file)
	{

	}

	@Override
	public void init()
	{
		try{
			initLoadingBgUrl(); // 加载启动页图片及背景
			initBackgroundBgUrl();
		}catch(Exception e){
			e.printStackTrace();
		}


		// Without a network only the alert is shown, and no Task is queued.
		if (!NetUtil.checkNet(LogoActivity.this))
		{
			MainService.alertNetError(LogoActivity.this);
		}
		else
		{
			
			// MainService is started only when its sIsrun flag is false, which avoids a second
			// start from this screen.
			if (!MainService.sIsrun)
			{
				Intent it = new Intent(this, MainService.class);
				startService(it);
			}
			doCheckUrl();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		Log.i("CheckActivity", "CheckActivity------->LogoActivity Destroied ");
	}

	/**
	 * The caller gets result code 4 with the message in errInfo.
	 */
	private void onLoginError(String err)
	{
		Intent _intent = new Intent();
		_intent.putExtra("errInfo", err);
		setResult(4, _intent);
		finish();
	}


	/**
	 * param[0] is the code of the step that ended; for codes 1, 17 and 18, param[1] is a result
	 * string.
	 */
	@Override
	public void refresh(Object... param)
	{
		int type = (Integer) param[0];

		switch (type)
		{

		// Code 9 retries login with the saved credentials.
		case 9:
		{
			mTxtLoading.setText("正在登录");
			doLogin(mUserName, mPassWord);
			break;
		}

		// An empty or null status does nothing; any status other than the success string is passed
		// to onLoginError as the message.
		case 1:
		{
			mTxtLoading.setText("正在获取服务器配置信息");
			String status = (String) param[1];
			if (!TextUtils.isEmpty(status))
			{
				if (status.equals(getString(R.string.login_status_success)))
				{
					onLoginSuccess();
				}
				else
				{
					onLoginError( status );
				}
			}
			break;
		}

		// Code 10 follows onLoginSuccess's Task 10 and loads the menu before the push check.
		case 10:
		{
			try
			{
				startMainActivity();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				onLoginError( getString(R.string.net_error) );
			}
			break;
		}
		
		// Both "success" and "error" open the main screen, so a failed push login does not block
		// startup; any other value leaves this screen open.
		case 18:{
			mTxtLoading.setText("登录消息服务器");
			String strResult = (String) param[1];
			if(strResult.equals("success")){
				
				lastlogin();
			}else if(strResult.equals("error")){
				
				lastlogin();
				
			}
			
			
			
			break ;
		}
		// Code 0 is a failure; the message depends on whether a server address (ekp_url) has been
		// saved.
		case 0:
		{
			String sBaseURL	=	EmpApplication.sPref.getString("ekp_url", "");
			if( TextUtils.isEmpty(sBaseURL) )
				onLoginError( getString(R.string.net_error_null) );
			else
				onLoginError( getString(R.string.net_error) );
			break;
		}

		// Only the exact string "success" moves on to login; otherwise the error text says whether
		// the saved server address is empty or the connection failed.
		case 17:
		{
			String strResult = (String) param[1];
			Log.v("TAG", strResult+">>>>strResult<<<<" );
			if(!TextUtils.isEmpty(strResult) && strResult.equals("success" ))
		    {
				doLogin(mUserName, mPassWord);
		    }else{
		    	String	err;
		    	if( TextUtils.isEmpty(EmpApplication.sPref.getString("ekp_url", "")) )
		    		err	=	"服务器地址为空，请重新设置";
		    	else
		    		err	=	"连接失败，请检查网络设置后重连.";
				Intent _intent = new Intent();
				_intent.putExtra("errInfo", err);
				setResult(4, _intent);
				finish();
		    }
			break;
		}

		}
	}
}
