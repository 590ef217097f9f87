/*
 * Main menu screen: on creation it builds a grid of menu items, then synchronously checks config
 * versions through MainService, reloading menu, to-do count and icons as needed, and finally
 * queues a software-version check. Grid taps are dispatched by the item's sub-menu type. Tab and
 * ekp types queue background Tasks (16, 19) and show a progress dialog, while list, doc and app
 * types start activities directly. refresh(Object...) receives results keyed by the same type
 * numbers used for the queued tasks, stores the lists in static fields of EmpApplication,
 * dismisses mDialog and starts the next screen. State is shared through statics such as
 * EmpApplication.sMenuInfo, sCruuentSubMenus and mainreflesh, and through mDialog, which
 * showProgressDialog creates and refresh or its dismiss listener clears.
 */
package com.selnotix.emp.android.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.selnotix.emp.android.api.EmpApi;
import com.selnotix.emp.android.api.http.HttpException;
import com.selnotix.emp.android.app.EmpApplication;
import com.selnotix.emp.android.app.SimpleTextViewLoader;
import com.selnotix.emp.android.logic.MainService;
import com.selnotix.emp.android.logic.Task;
import com.selnotix.emp.android.model.MenuItem;
import com.selnotix.emp.android.model.SubMenuItem;
import com.selnotix.emp.android.ui.base.BaseActivity;
import com.selnotix.emp.android.ui.module.MenuItemAdapter;
import com.selnotix.emp.android.util.NetUtil;
import com.selnotix.emp.android.util.TextHelper;
import com.markupartist.android.widget.MyGridView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MainActivity extends BaseActivity {

	private ImageView mBtnRefresh;
	private TextView mTxtUserName;
	public View mProcess;
	private MyGridView mGvMain = null;
	public MenuItemAdapter mMenuItemAdapter;
	private Button reload, setting;
	private RelativeLayout mBackground = null;
	/**
	 * Public static flag, set to "yes" by searchKeyHandler just before SearchActivity is started.
	 */
	public static String checktosearch = "no";
	private ImageView searchimage, settingicon;
	private ProgressBar progressreflesh;
	private RelativeLayout mBanner = null;
	private String mTag = "MainActivity";
	private EditText search_EditText;
	private Button search_button;
	private ProgressDialog mDialog = null;
	private TextView updatetitle;
	private TextView updatenotes;
	private String update_date;
	private Handler mHandler;
	private static final String LAUNCH_ACTION = "com.selnotix.ekp.android.MAIN";
	private ScrollView scrollview;
	

	/**
	 * Builds an implicit intent by action rather than by class; FLAG_ACTIVITY_CLEAR_TOP makes an
	 * existing instance in the task come to the front with the activities above it removed,
	 * instead of stacking a new one.
	 */
	public static Intent createIntent(Context context) {
		final Intent intent = new Intent(LAUNCH_ACTION);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("CheckActivity", "CheckActivity------->" + this.getClass().getSimpleName() + " Created "); 
		setContentView(R.layout.main);
		mGvMain = (MyGridView) findViewById(R.id.gridview);
		mMenuItemAdapter = new MenuItemAdapter(this);
		mGvMain.setAdapter(mMenuItemAdapter);
		// The view with id btnExit serves as the refresh button: setListener attaches
		// RefreshListener to it, and refresh case 2 swaps it with progressreflesh.
		mBtnRefresh = (ImageView) findViewById(R.id.btnExit);		
		mTxtUserName = (TextView) findViewById(R.id.txtUserName);	
		mTxtUserName.setText(" | " +EmpApplication.getMyselfName(true));
	
		mBanner = (RelativeLayout) findViewById(R.id.FrameLayout01);
		mTxtUserName.setTextSize(15);
		mBackground = (RelativeLayout) findViewById(R.id.background_main);
		// Must run after mBtnRefresh and mGvMain are bound above, because setListener dereferences
		// both.
		setListener();		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics); 
		int screenHeight = metrics.heightPixels;
		scrollview = (ScrollView) findViewById(R.id.scrollView1);		
		RelativeLayout.LayoutParams scrollParams = (RelativeLayout.LayoutParams) scrollview.getLayoutParams();
		// Height is the screen height in raw pixels minus 200 pixels, e.g. a 1280-pixel display
		// gives a 1080-pixel scroll area; this is not density-scaled.
		scrollParams.height = screenHeight-200;
		scrollview.setLayoutParams(scrollParams);        				
		progressreflesh = (ProgressBar) findViewById(R.id.progressreflesh);		
		searchimage = (ImageView) findViewById(R.id.searchimage);
		settingicon = (ImageView) findViewById(R.id.settingicon);
		// Both icons share one MyListener class, which branches on the clicked view's id.
		searchimage.setOnClickListener(new MyListener());
		settingicon.setOnClickListener(new MyListener());
		// initmenu runs its network calls synchronously here. If it throws HttpException, the
		// version check is skipped; if it logs out and returns early, the version check is still
		// queued.
		try {
			initmenu();
			   doCheckSoftwareVersion();
		} catch (HttpException e) {
			e.printStackTrace();
		}
	}    
	 
	 /**
	  * Queues task type 9 with no parameters; its status string comes back through refresh case 9.
	  */
	 public void  doCheckSoftwareVersion()
	    {Task ts =new Task(9,null);
	    MainService.newTask(ts);
			}
   
	 @Override
		protected void onDestroy() {
			super.onDestroy();
			Log.i("CheckActivity", "CheckActivity------->" + this.getClass().getSimpleName() + " Destroied "); 
			
		}

		@Override
		protected void onStart() {

			super.onStart();
			Log.i("CheckActivity", "CheckActivity------->" + this.getClass().getSimpleName() + " Started "); 
			
		}
	    /**
	     * A pref value beginning with http: or https: is used as is; any other value is treated as
	     * relative and prefixed with sBaseURL, e.g. "/img/b.png" becomes sBaseURL + "/img/b.png".
	     * Loading happens only when server icons are enabled.
	     */
	    private void initBannerBgUrl(){
			String bannerBgUrl ="";			
			if (EmpApplication.sPref.getString("banner_bg_url", "").startsWith("http:") || EmpApplication.sPref.getString("banner_bg_url", "").startsWith("https:")){
				bannerBgUrl=EmpApplication.sPref.getString("banner_bg_url", "");
			}else{
				bannerBgUrl=EmpApplication.sBaseURL+EmpApplication.sPref.getString("banner_bg_url", "");
			}
			if (EmpApplication.sIsUsedServerIcons&&!TextUtils.isEmpty(bannerBgUrl)){
				SimpleTextViewLoader.display(mBanner, bannerBgUrl);
			}
		}
	    /**
	     * Unlike the banner, an empty background pref leaves bgUrl empty, so no download is
	     * started; otherwise the same absolute-or-relative rule applies.
	     */
	    private void initBackgroundBgUrl(){
			String bgUrl ="";
			if (!TextUtils.isEmpty((EmpApplication.sPref.getString("background_bg_url", "")))){
				if (EmpApplication.sPref.getString("background_bg_url", "").startsWith("http:") || EmpApplication.sPref.getString("background_bg_url", "").startsWith("https:")){
					bgUrl=EmpApplication.sPref.getString("background_bg_url", "");
					
				}else{
					bgUrl=EmpApplication.sBaseURL+EmpApplication.sPref.getString("background_bg_url", "");
				}
			}
			if (EmpApplication.sIsUsedServerIcons&&!TextUtils.isEmpty(bgUrl)){
				MainService.doDownLoadBackground(mBackground, bgUrl);
			}
		}
	private void setListener() {
		mBtnRefresh.setOnClickListener(new RefreshListener());		
		mGvMain.setOnItemClickListener(new ItemClickListener());
	}


	/**
	 * Queues task type 16 with the tab URL and the caller's name; the resulting tab list arrives
	 * in refresh case 16, which opens AgencyActivity.
	 */
	public void doTabList(String url)
	{
		HashMap hm = new HashMap();
		hm.put("activityName", "MainActivity");
		hm.put("taburl", url);
		Task ts = new Task(16, hm);
		MainService.newTask(ts);
	}

	/**
	 * Same payload as doTabList but task type 19; the result arrives in refresh case 19.
	 */
	public void doEkpTabList(String url)
	{
		HashMap hm = new HashMap();
		hm.put("activityName", "MainActivity");
		hm.put("taburl", url);
		Task ts = new Task(19, hm);
		MainService.newTask(ts);
	}
	/**
	 * The null check keeps repeated taps from stacking dialogs. The dismiss listener nulls the
	 * field, so the next call builds a fresh one. The dialog can be cancelled with the back key
	 * but not by touching outside it.
	 */
	private void showProgressDialog() {
			if (mDialog == null) {
				mDialog = new ProgressDialog(MainActivity.this);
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

	 /**
	  * Order matters: config version info is fetched first, and if it or the menu version, API or
	  * icon version is missing, the user is logged out before anything is dereferenced. The menu
	  * is reloaded only when its version changed, while the to-do count is fetched on every call.
	  * Afterwards the grid is shown and the banner and background are applied.
	  */
	 public void initmenu() throws HttpException {
		 
			MainService.getEKPDesignVersionInfo(MainService.sCfg);
			MainService.sCvg = MainService.sApi.getConfigVersion();
			if(MainService.sCvg == null||MainService.sMenuVersion == null||MainService.sApi== null||MainService.sIconVersion == null){
				this._logout();
				return;
			}
			if (!MainService.sCvg.getMenuVersion().equals(MainService.sMenuVersion))
			{
				MainService.sMenuVersion = MainService.sCvg.getMenuVersion();
				EmpApplication.sMenuInfo = MainService.sApi.getMenuInfo();
			}
			String url = EmpApplication.sMenuInfo.getToDoCountUrl();
				MainService.sTodoCount = EmpApi.getToDoCount(url);
				if (!MainService.sCvg.getIconVersion().equals(MainService.sIconVersion)) {
					MainService.sIconVersion = MainService.sCvg.getIconVersion();
					// Comparing against the persisted version means the image cache is cleared
					// only when the server version differs from the last stored one, not merely
					// because the in-memory value was unset.
					if (!MainService.sIconVersion.equals(EmpApplication.sPref.getString("iconVersion", ""))) {
						EmpApplication.sPref.edit().putString("iconVersion", MainService.sCvg.getIconVersion()).commit();
						EmpApplication.sImageLoader.getImageManager().clear();
					}
					MainService.sIconInfo = MainService.sApi.getIconInfo();
					MainService.getIconsByIconInfo();
				}
				
				mGvMain.setVisibility(View.VISIBLE);
				if (EmpApplication.sMenuInfo != null) {
					List<MenuItem> Menus = EmpApplication.sMenuInfo.getMenus();
					if (Menus != null) {
						mMenuItemAdapter.refresh(Menus);
					}
				}
				initBannerBgUrl();
				initBackgroundBgUrl();
	
}
	 
	/**
	 * param[0] is the Integer result type and param[1] the payload; each case casts the payload to
	 * the type that its producing task delivers.
	 */
	@Override
	public void refresh(Object... param) {
		int type = (Integer) param[0];
		switch (type) {
		case 16:
			List<SubMenuItem> tabMenus = (List<SubMenuItem>) param[1];
			// On failure the progress dialog is left open; the re-login button of
			// showMessageDialog dismisses it.
			if (tabMenus == null || tabMenus.isEmpty()) {
				this.showMessageDialog("获取数据失败,请检查网络连接");
				break;
			}
			System.out.println(tabMenus.get(0).getMessage()+"the tab msg");
			if (mDialog != null) {				
				mDialog.dismiss();
				mDialog = null;
				System.out.println("cleancleanclean");
			}
			// The tab list is handed to AgencyActivity through a static field rather than intent
			// extras; sCruuentUrlbuttons is cleared once the activity has been started.
			EmpApplication.tabmenu = tabMenus;
			Intent in = new Intent();

			in.setClass(MainActivity.this, AgencyActivity.class);
			startActivity(in);
			overridePendingTransition(R.anim.main_enter, R.anim.main_exit);
			EmpApplication.sCruuentUrlbuttons = null;
			break;
		// sCruuentSubMenus is overwritten before the null check, so a failed fetch also clears it.
		// Only a first sub-menu of type "listTab" leads anywhere; any other type closes the dialog
		// and starts nothing. The to-do count fetched here is only logged.
		case 19:
			List<SubMenuItem> subMenus = (List<SubMenuItem>) param[1];
			EmpApplication.sCruuentSubMenus=subMenus;
			Log.v("TAG", "param:" + param[1]);
			if (mDialog != null) {				
				mDialog.dismiss();
				mDialog = null;
				System.out.println("cleancleanclean");
			}
			if (subMenus == null) {
				this.showMessageDialog("获取数据失败,请检查网络连接");
			} else {
				
				Intent intent = null;
				String workSpace = getString(R.string.workspace);
				
				    if(EmpApplication.sCruuentSubMenus != null && EmpApplication.sCruuentSubMenus.size() > 0){
						SubMenuItem subMenuItem = EmpApplication.sCruuentSubMenus.get(0);
						if("listTab".equals(subMenuItem.getType())){
								intent = new Intent(MainActivity.this, ListTabActivity.class);
								Log.v("TAG", "名字:" + subMenuItem.getName()+"地址:"+subMenuItem.getCountUrl());
								EmpApplication.sCruuentButtons=subMenuItem.getButtons();
								String todoCount=EmpApi.getToDoCount(subMenuItem.getCountUrl());
								Log.v("TAG", ")))))))))))))):"+todoCount);
							intent.putExtra("btnBackText", workSpace);
							intent.putExtra("createurl", subMenuItem.getCreateUrl());
							intent.putExtra("agency", "nomal");
						}
						if (intent != null) {
							startActivity(intent);
							overridePendingTransition(R.anim.main_enter, R.anim.main_exit);
						}
							
						}
					 }
				
			
			break;		
 
		// A null mainreflesh signals success: the spinner is swapped back for the refresh button
		// and the menu is redrawn from sMenuInfo. Otherwise its text is shown and then cleared, so
		// it is not reported twice.
		case 2:
			String status = (String) param[1];
			System.out.println(status+" the status");
			
			if (EmpApplication.mainreflesh == null) {
				progressreflesh.setVisibility(View.GONE);
				mBtnRefresh.setVisibility(View.VISIBLE);
				if (EmpApplication.sMenuInfo != null) {
					List<MenuItem> Menus = EmpApplication.sMenuInfo.getMenus();
					if (Menus != null) {
						mMenuItemAdapter.refresh(Menus);
					}
				}
				mGvMain.setAdapter(mMenuItemAdapter);

			} else {
				this.showMessageDialog(EmpApplication.mainreflesh);
				System.out.println(status+" the status");
				EmpApplication.mainreflesh = null;
			}
			
			break;
		// Redraws the adapter from its current data without new menus.
		case 6:
			mMenuItemAdapter.refresh();
			break;			
		// The update prompt is suppressed when the stored update date equals today's date
		// formatted as yyyyMMdd. Of the known status strings, only need_to_update starts
		// AutoUpdate; the others fall through without action.
		case 9:			
			String versionStatus = (String)param[1];
			update_date=EmpApplication.getUpdate();
			SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
			Date date=new Date();
			String newdate=df.format(date);
			if(!TextUtils.isEmpty(versionStatus)&&!newdate.equals(update_date)){
				if (versionStatus.equals(this.getString(R.string.no_need_to_update))) {
				} else if (versionStatus.equals(this.getString(R.string.need_to_update))) {
					showUpdateDialog();	
				}else if(versionStatus.equals(this.getString(R.string.unable_to_get_software_version))){
				}
			}			
			break;
		// Shows a generic network failure text unless mainreflesh carries a more specific message,
		// which is then cleared.
		case 0:
			System.out.println(EmpApplication.mainreflesh+"LLLLLLLLLLLLLLLLLLLLLLLLLLLLLL");
			if (EmpApplication.mainreflesh == null) {
				this.showMessageDialog("网络连接失败");
			} else {
				this.showMessageDialog(EmpApplication.mainreflesh);
				EmpApplication.mainreflesh = null;
			}
			break;
		}
	}
	

	/**
	 * Back is consumed and routed to ConfirmExit; all other keys go to the base class.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
	 
		switch (keyCode) {
	
		case KeyEvent.KEYCODE_BACK: 
			ConfirmExit();
			handled = true;
			break;
		}
		if (!handled) {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	/**
	 * Repeats the menu and to-do steps of initmenu without its null guards or icon and background
	 * handling, so it expects MainService.sCvg and sMenuInfo to be set already.
	 */
	@Override
	public void init() throws HttpException {

		
		if (!MainService.sCvg.getMenuVersion().equals(MainService.sMenuVersion))
		{
			MainService.sMenuVersion = MainService.sCvg.getMenuVersion();
			EmpApplication.sMenuInfo = MainService.sApi.getMenuInfo();
		}
		String url = EmpApplication.sMenuInfo.getToDoCountUrl();
			MainService.sTodoCount = EmpApi.getToDoCount(url);
			
			if (EmpApplication.sMenuInfo != null) {
				List<MenuItem> Menus = EmpApplication.sMenuInfo.getMenus();
				if (Menus != null) {
					mMenuItemAdapter.refresh(Menus);
				}
			}	
		
	}
	/**
	 * The only button logs the user out and dismisses any open progress dialog; closing with back
	 * leaves the session and the progress dialog as they are.
	 */
	public   void showMessageDialog(String msg) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("提示");
		dialog.setMessage(msg);

		dialog.setPositiveButton("重新登录",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						_logout();
						if (mDialog != null) {
							mDialog.dismiss();
							mDialog = null;
						}
					}
				});
		dialog.create().show();
	}			
	/**
	 * Despite its name, this starts the AutoUpdate activity instead of building a dialog.
	 */
	protected void showUpdateDialog(){
		Intent intent = new Intent(MainActivity.this,
				AutoUpdate.class);
		startActivity(intent); 
	}
		/**
		 * Returns true for both key down and key up of Enter or D-pad center, so neither reaches
		 * the text field, but the search starts only on ACTION_UP, which gives one launch per
		 * press. Stale sub-menus are cleared before SearchActivity starts.
		 */
		private View.OnKeyListener searchKeyHandler = new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = (keyCode == KeyEvent.KEYCODE_ENTER || keyCode==KeyEvent.KEYCODE_DPAD_CENTER);

				if(handled){
					if(event.getAction()==KeyEvent.ACTION_UP){
						String searchdata=search_EditText.getText().toString();
						Intent intent = new Intent(MainActivity.this, SearchActivity.class);
						checktosearch="yes";
						EmpApplication.sCruuentSubMenus=null;
						intent.putExtra("searchdata", searchdata);

						startActivity(intent);
					}

				}
				return handled;
			}
		};    
	/**
	 * Items with a null sub-menu type are ignored. For all others, the item's sub-menus and title
	 * are published to EmpApplication before branching, so later screens read them from there.
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		
			MenuItem item = (MenuItem) parent.getItemAtPosition(position);
			String subMenuType = item.getSubMenuType();

			Log.v("TAG", "counturl:" + item.getCountUrl());
			Log.v("TAG", "Icon:" + item.getIcon());
			Log.v("TAG", "Name:" + item.getName());
			Log.v("TAG", "SubMenuType:" + item.getSubMenuType());
			Log.v("TAG", "Taburl:" + item.getTaburl());
			Log.v("TAG", "Type:" + item.getType());

			if (subMenuType != null) {
				
			EmpApplication.sCruuentSubMenus = item.getSubmenus();
			System.out.println("item.getSubmenus()"+item.getSubmenus());
			EmpApplication.title=item.getName();
			System.out.println(EmpApplication.title+">>>>EkpApplication.title<<<<<");
				Intent intent = null;

				String workSpace = getString(R.string.workspace);
				System.out.println(item.getSubMenuType()+">>>>>>>>>>>item.getSubMenuType()<<<<<<<<<<<<<<<<");
				String taburl = item.getTaburl();
				System.out.println(item.getTaburl()+">>>>>>>>>item.getTaburl()<<<<<<<<<<<<<");
				// tabView and ekp only queue a background task and show the spinner; with a null
				// taburl nothing happens, and navigation is completed by refresh.
				if ("tabView".equals(subMenuType)) {
					if (taburl != null) {
						doTabList(taburl);
						showProgressDialog();
					}
					System.out.println(taburl+">>>> the taburl<<<");
				} else if ("ekp".equals(subMenuType)) {
					if (taburl != null) {
						doEkpTabList(taburl);
						showProgressDialog();
					}
					
				} else if ("listTab".equals(subMenuType)||"list".equals(subMenuType)) {
					intent = new Intent(MainActivity.this, ListTabActivity.class);
						Bundle mBundle = new Bundle();
						mBundle.putSerializable("menuitem", item);
						intent.putExtras(mBundle);	
					if(EmpApplication.sCruuentSubMenus != null && EmpApplication.sCruuentSubMenus.size() > 0){
						SubMenuItem subMenuItem = EmpApplication.sCruuentSubMenus.get(0);
						Log.v("TAG", "名字:" + subMenuItem.getName()+"地址:"+subMenuItem.getCountUrl());
						EmpApplication.sCruuentButtons=subMenuItem.getButtons();
						String todoCount=EmpApi.getToDoCount(subMenuItem.getCountUrl());
						Log.v("TAG", ")))))))))))))):"+todoCount);
						System.out.println(subMenuItem.getCreateUrl()+">>>>>>>>>>>>>>>>>>subMenuItem.getCreateUrl()<<<<<<<<<<<<<<<<<<");
						intent.putExtra("listTabUrl",
								subMenuItem.getContentUrl());
						System.out.println(subMenuItem.getContentUrl()+">>>>>>>>subMenuItem.getContentUrl()<<<<<<");
						intent.putExtra("btnBackText", workSpace);
						intent.putExtra("createurl", subMenuItem.getCreateUrl());
						intent.putExtra("title", TextHelper.omitString( item.getName(), 16));
						intent.putExtra("agency", "nomal");
					}
				}
				else if("doc".equals(subMenuType)){
					 intent = new Intent(MainActivity.this, DocActivity.class);
					 
					 if(EmpApplication.sCruuentSubMenus != null && EmpApplication.sCruuentSubMenus.size() > 0){
							SubMenuItem subMenuItem = EmpApplication.sCruuentSubMenus.get(0);
							String docUrl=NetUtil.getEkpUrl(subMenuItem.getContentUrl());
							intent.putExtra("docUrl", docUrl);
							intent.putExtra("btnBackText", workSpace);
							intent.putExtra("title", TextHelper.omitString( item.getName(), 16));
							intent.putExtra("agency", "nomal");
							startActivity(intent);
							overridePendingTransition(R.anim.push_left_in,
									R.anim.push_left_out);
					 }
				}else if("app".equals(subMenuType)){
					
					if(EmpApplication.sCruuentSubMenus != null && EmpApplication.sCruuentSubMenus.size() > 0){
						SubMenuItem subMenuItem = EmpApplication.sCruuentSubMenus.get(0);
						String downloadurl=subMenuItem.getDownLoadUrl();
						String contenturl=subMenuItem.getContentUrl();
						
						// content url holds "package|class" of the app to launch
						String[] strcontenturlarray=contenturl.split("\\|");
						Intent appIntent = new Intent();
				    appIntent.addFlags(0); 
				    try{
				    appIntent.setClassName(strcontenturlarray[0], strcontenturlarray[1]);
				    appIntent.putExtra("agency", "nomal");
				    startActivity(appIntent);
				    }catch(Exception e){
				    	e.printStackTrace();
				    	 Intent downloadIntent = new Intent(MainActivity.this, DocActivity.class);
						 downloadIntent.putExtra("docUrl", downloadurl);
						 downloadIntent.putExtra("btnBackText", workSpace);
						 downloadIntent.putExtra("agency", "nomal");
						 downloadIntent.putExtra("title", TextHelper.omitString( item.getName(), 16));
						 startActivity(downloadIntent);						
				    	
				    }
				    
				    
					}
				}

				// "app" never assigns intent, so only list types reach here. Build.VERSION.SDK is
				// a string, parsed before the level comparison that gates the animation.
				if (intent != null&&!"doc".equals(subMenuType)) {

					startActivity(intent);
					int versionNum = Integer.valueOf(Build.VERSION.SDK);
					if (versionNum > 5) {
						overridePendingTransition(R.anim.main_enter,
								R.anim.main_exit);
					}
				}
        }
			} 		

	}
	
	
	/**
	 * The search icon opens SearchActivity with an empty modelName. The settings icon opens
	 * SettingActivity with check "other" and logined true, keeping this screen on the stack.
	 */
	private class MyListener implements
			android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			
			
			case R.id.searchimage:
			       Intent intent = new Intent(MainActivity.this,SearchActivity.class);
					intent.putExtra("modelName", "");
			       
			       startActivity(intent);
					overridePendingTransition(R.anim.main_enter, R.anim.main_exit);
				break;
				
				case R.id.settingicon:
					Intent launchPreferencesIntent = new Intent(MainActivity.this,
							com.selnotix.emp.android.ui.SettingActivity.class);	
					launchPreferencesIntent.putExtra("check", "other");
					launchPreferencesIntent.putExtra("logined", true);
					startActivity(launchPreferencesIntent);	
					overridePendingTransition(R.anim.main_enter, R.anim.main_exit);
					break;
			}
		}
	}
	
	class MyReloadListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Toast.makeText(MainActivity.this, "refresh", Toast.LENGTH_LONG).show();

			if (EmpApplication.sMenuInfo != null) {
				List<MenuItem> Menus = EmpApplication.sMenuInfo.getMenus();
				if (Menus != null) {
					mMenuItemAdapter.refresh(Menus);
				}
			}

		}

	}
	class MySettingListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			mBtnRefresh.setVisibility(View.VISIBLE);
			progressreflesh.setVisibility(View.INVISIBLE);
			Intent intent = new Intent();
			intent.setClass(MainActivity.this, SettingActivity.class);
			startActivity(intent);
			finish();
		}

	}
	
	
	private final int UPDATA_NONEED = 0;
	private final int UPDATA_CLIENT = 1;
	private final int GET_UNDATAINFO_ERROR = 2;
	private final int SDCARD_NOMOUNTED = 3;
	private final int DOWN_ERROR = 4;	
	private final int UPDATA_UI = 5;
	private final int LOGOACTIVITY_FINISHED=6;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPDATA_CLIENT:
				showUpdateDialog();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Swaps the refresh button for the spinner and queues task type 2; refresh case 2 swaps them
	 * back on success.
	 */
	class RefreshListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			mBtnRefresh.setVisibility(View.INVISIBLE);
			progressreflesh.setVisibility(View.VISIBLE);
			HashMap hm = new HashMap();
			hm.put("activityName", "MainActivity");
			Task ts = new Task(2, hm);
			MainService.newTask(ts);


		}
	}	
}
