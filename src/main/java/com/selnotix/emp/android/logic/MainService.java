/*
 * Runs a background service whose single worker thread drains a shared queue of Task objects,
 * choosing the server call for each by its integer task ID: login, menus, icons, document pages,
 * search, filter, update checks and configuration. Each result goes through a Handler back to the
 * main thread, where the message code picks a registered activity by class-name substring and
 * calls its refresh method. Activities must register through addActivity to receive results, and
 * the service must be started so that onStart launches the worker. Static fields cache server
 * configuration, design settings and icon data, mirrored into SharedPreferences so that later runs
 * can reuse them.
 */
package com.selnotix.emp.android.logic;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.selnotix.emp.android.api.EmpApi;
import com.selnotix.emp.android.api.http.HttpAuthException;
import com.selnotix.emp.android.api.http.HttpException;
import com.selnotix.emp.android.app.EmpApplication;
import com.selnotix.emp.android.app.ImageManager;
import com.selnotix.emp.android.app.SimpleImageLoader;
import com.selnotix.emp.android.app.SimpleTextViewLoader;
import com.selnotix.emp.android.model.ConfigInfo;
import com.selnotix.emp.android.model.ConfigVersion;
import com.selnotix.emp.android.model.DesignInfo;
import com.selnotix.emp.android.model.DesignVersion;
import com.selnotix.emp.android.model.DocInfo;
import com.selnotix.emp.android.model.IconInfo;
import com.selnotix.emp.android.model.IconItem;
import com.selnotix.emp.android.model.ListParam;
import com.selnotix.emp.android.model.SubMenuItem;
import com.selnotix.emp.android.ui.FilterActivity;
import com.selnotix.emp.android.ui.R;
import com.selnotix.emp.android.ui.base.BaseActivity;
import com.selnotix.emp.android.update.XmlParserUtil;
import com.selnotix.emp.android.util.NetUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.androidpn.client.Constants;

/**
 * The service is its own Runnable, so run() is the body of the worker thread started in onStart.
 */
public class MainService extends Service implements Runnable {

	/**
	 * Loop flag for the worker: set in onStart and cleared in onDestroy; run() checks it once per
	 * iteration.
	 */
	public static boolean sIsrun = false;
	/**
	 * Task queue shared by callers of newTask and the worker thread, so the list is wrapped as
	 * synchronized; index 0 is always the next task to run.
	 */
	private static List<Task> sAllTask = Collections.synchronizedList(new ArrayList<Task>());
	/**
	 * Registry of live activities in the order they registered; getActivityByName searches it from
	 * the end, so the newest match wins.
	 */
	private static ArrayList<BaseActivity> sAllActivity = new ArrayList<BaseActivity>();
	public static ImageManager sImageLoader;
	/**
	 * Reference taken from EmpApplication.sApi when this class is first loaded.
	 */
	public static EmpApi sApi = EmpApplication.sApi;

	private static String sTag = "MainService";

	public static String sMenuVersion; // 获取到的服务器端的菜单版本号
	public static String sIconVersion; // 获取到的服务器端的图标版本号
	public static ConfigVersion sCvg;
	public static ConfigInfo sCfg;
	/**
	 * Design version last applied, loaded from preferences in onCreate and compared against the
	 * server's version in getEKPDesignVersionInfo.
	 */
	public static String sLocalDesignVersion;

	public static String sTodoCount; // 代办数字
	/**
	 * The task the worker most recently took from the head of the queue; run() compares the head
	 * against it by identity.
	 */
	public static Task sRecentTask = null;
	public static IconInfo sIconInfo;
	public static DesignInfo sDesignInfo;

	/**
	 * 添加一个到已打开过的Activity列表
	 * 
	 * @param wa
	 */
	public static void addActivity(BaseActivity wa) {
		System.out.println("CheckActivity-------> " + wa.toString()
				+ "  Added to sAllActivity ");
		sAllActivity.add(wa);
	}

	/**
	 * 从已打开过的Activity列表 中删除一个
	 * 
	 * @param wa
	 */
	public static void removeActivity(BaseActivity wa) {
		sAllActivity.remove(wa);
	}

	/**
	 * 获取指定名字的已打开过的Activity
	 */
	public static BaseActivity getActivityByName(String aname) {
		BaseActivity activity = null;

		// Walks backwards so the most recently added activity whose name matches is returned;
		// returns null when none matches or the list is empty.
		for (int i = sAllActivity.size(); i > 0; i--) {
			// Substring test on the fully qualified class name, so any class whose name merely
			// contains aname also matches.
			if (sAllActivity.get(i - 1).getClass().getName().indexOf(aname) >= 0) {
				activity = sAllActivity.get(i - 1);
				break;
			}
		}

		return activity;
	}

	/**
	 * 退出程序时注销并关闭所有的Activity
	 */
	public static void killallActivity() {
		System.out.println("logout");
		
		// The logout request runs first, and any failure there, including a null sDesignInfo, is
		// caught so that every registered activity is still finished.
		try {
			System.out.println(EmpApplication.sBaseURL+sDesignInfo.getLogoutUrl()+">>>>>Preferences.LOGOUT_URL<<<<");
			sApi.getLogout(EmpApplication.sBaseURL+sDesignInfo.getLogoutUrl());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The size is read once before the loop, and finish() is called on each entry in
		// registration order.
		int activitySiz = sAllActivity.size();
		for (int i = 0; i < activitySiz; i++) {		
				if (sAllActivity.get(i) != null)
					sAllActivity.get(i).finish();
			}
	}

	/**
	 * FilterResultActvity,SortListActivity,DocActivity,SearchActivity,FilterActivity返回到mainActivity
	 */
	public static void backtomainActivity() {
		int activitySiz = sAllActivity.size();
		for (int i = 0; i < activitySiz; i++) {
			// The name checks use >= 1 because the qualified name always starts with a package
			// prefix, so a match can never begin at index 0; any other activity, such as the main
			// one, is left open.
			if (sAllActivity.get(i) != null)
				if (sAllActivity.get(i).getClass().getName()
						.indexOf("FilterResultActvity") >= 1) {
					sAllActivity.get(i).finish();
				} else if (sAllActivity.get(i).getClass().getName()
						.indexOf("SortListActivity") >= 1) {
					sAllActivity.get(i).finish();
				} else if (sAllActivity.get(i).getClass().getName()
						.indexOf("DocActivity") >= 1) {
					sAllActivity.get(i).finish();
				} else if (sAllActivity.get(i).getClass().getName()
						.indexOf("SearchActivity") >= 1) {
					sAllActivity.get(i).finish();
				} else if (sAllActivity.get(i).getClass().getName()
						.indexOf("FilterActivity") >= 1) {
					sAllActivity.get(i).finish();
				}
		}
	}

	/**
	 * Appends to the tail of the queue; the worker handles tasks one at a time in first-in,
	 * first-out order.
	 */
	public static void newTask(Task ts) {
		sAllTask.add(ts);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so the service can only be started, not bound.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Defaults to an empty string, so on a first run it differs from any server version and
		// the full design info is downloaded.
		sLocalDesignVersion = EmpApplication.sPref.getString("designVersion", "");
		Log.i("CheckService", "CheckService------->MainService Created ");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the flag lets the worker loop exit after its current iteration; killallActivity
		// then logs out and closes all screens.
		sIsrun = false;
		killallActivity();
		Log.i("CheckService", "CheckService------->MainService Destroyed ");
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// Each onStart call sets the flag and starts a new worker thread running run().
		sIsrun = true;
		Thread t = new Thread(this);
		t.start();
	}

	@Override
	public void run() {
		while (sIsrun) {
			try {
				Log.i("taskLog ", " " + sAllTask.size());
				if (sAllTask.size() > 0) {
					// When the head is the same instance the worker took last, it is not run
					// again; the loop sleeps 100 ms and checks again.
					if (sAllTask.get(0) == sRecentTask) { // 如果是相同的任务实例，说明还没有完成
						Thread.sleep(100);
					} else {
						sRecentTask = sAllTask.get(0);
						// doTask runs synchronously on this thread and removes the task from the
						// queue itself when it completes normally.
						doTask(sRecentTask);
					}

				} else {
					try {
						Thread.sleep(100);
					} catch (Exception e) {
					}
				}
			} catch (Exception e) {
				// 如果发生超时异常等异常时，
				if (sAllTask.size() > 0) {
					// 提示超时
					Message msg = new Message();
					// Failure path: any exception from doTask, such as a timeout, a number parse
					// or a null value, is reported as code 0 to the activity named in the task's
					// "activityName" parameter, so tasks should carry that parameter.
					System.out.println(msg + "the error msg");
					msg.what = 0;// 这里不判断任务id，全部都返回0，失败
					msg.obj = sAllTask.get(0).getTaskParam()
							.get("activityName");
					this.hand.sendMessage(msg);
					// Dropping the head lets the queue move on; otherwise the failed task would
					// stay at index 0.
					sAllTask.remove(sAllTask.get(0));
				}
				Log.d("!error", "------------------" + e);
			}
		}
	}

	/**
	 * Built with the no-argument constructor while the service is constructed on the main thread,
	 * so handleMessage and every refresh call below run on the main thread.
	 */
	private Handler hand = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Maps each message code, which equals the task ID, to the activity that receives it;
			// unless noted, the activity is called with both the code and the result object.
			switch (msg.what) {
			case 0:
				// Code 0 is the generic failure and is addressed by name, so the failing task
				// decides which screen hears about it.
				if (getActivityByName(msg.obj.toString()) != null) {

					getActivityByName(msg.obj.toString()).refresh(msg.what);
				}

				break;

			case 1:
				if (getActivityByName("LogoActivity") != null)
					getActivityByName("LogoActivity").refresh(msg.what,
							msg.obj);
				break;
			case 2:
				if (getActivityByName("MainActivity") != null)
					getActivityByName("MainActivity").refresh(msg.what,
							msg.obj);
				break;
			case 3:
				if (getActivityByName("MainActivity") != null)
					getActivityByName("MainActivity").refresh(msg.what,
							msg.obj);
				break;
			case 4:
				if (getActivityByName("ListTabActivity") != null)
					getActivityByName("ListTabActivity").refresh(msg.what,
							msg.obj);
				break;
			case 5:
				if (getActivityByName("ListTabActivity") != null)
					getActivityByName("ListTabActivity").refresh(msg.what,
							msg.obj);
				break;
			case 6:
				// Codes 6 and 7 pass only the code, because those tasks leave the message object
				// unset.
				if (getActivityByName("MainActivity") != null)
					getActivityByName("MainActivity").refresh(msg.what);
				break;
			case 7:
				if (getActivityByName("LoginActivity") != null)
					getActivityByName("LoginActivity").refresh(msg.what);
				break;
			case 9:
				if (getActivityByName("MainActivity") != null)
					getActivityByName("MainActivity").refresh(msg.what,
							msg.obj);
				break;
			case 10:
				if (getActivityByName("LogoActivity") != null)
					getActivityByName("LogoActivity").refresh(msg.what,
							msg.obj);
				break;
			case 11:// 筛选
				if (getActivityByName("FilterResultActvity") != null)
					getActivityByName("FilterResultActvity").refresh(
							msg.what, msg.obj);
				break;

			case 12:
				if (getActivityByName("SearchActivity") != null)
					getActivityByName("SearchActivity").refresh(msg.what,
							msg.obj);
				break;
			case 13:
				if (getActivityByName("SortListActivity") != null)
					getActivityByName("SortListActivity").refresh(
							msg.what, msg.obj);
				break;
			case 14:
				if (getActivityByName("SortListActivity") != null)
					getActivityByName("SortListActivity").refresh(
							msg.what, msg.obj);
				break;
			case 15:
				if (getActivityByName("AgencyActivity") != null)
					getActivityByName("AgencyActivity").refresh(msg.what,
							msg.obj);
				break;
			case 16:
				if (getActivityByName("MainActivity") != null)
					getActivityByName("MainActivity").refresh(msg.what,
							msg.obj);
				break;
			case 17:
				if (getActivityByName("LogoActivity") != null)
					getActivityByName("LogoActivity").refresh(msg.what,
							msg.obj);
				break;
			case 18:
				if (getActivityByName("LogoActivity") != null)
					getActivityByName("LogoActivity").refresh(msg.what,
							msg.obj);
				break;
			case 19:
				if (getActivityByName("MainActivity") != null)
					getActivityByName("MainActivity").refresh(msg.what,
							msg.obj);
				break;
			// Codes with no case here, for example 8, are dropped.
			default:
				break;
			}

		}
	};

	/**
	 * 执行一些后台任务
	 * 
	 * @throws Exception
	 */
	private void doTask(Task ts) throws Exception {

		// A message from obtainMessage starts with a null obj; what is set to the task ID so the
		// handler routes the result to the screen for that task.
		Message message = hand.obtainMessage();
		message.what = ts.getTaskID();
		switch (ts.getTaskID()) {
		// 登录
		case 1:
			try {
				// Login task: credentials come from the task parameters, and the returned user is
				// stored in EmpApplication.sMyself.
				String username = (String) ts.getTaskParam().get("username");
				String password = (String) ts.getTaskParam().get("password");
				EmpApplication.sMyself = EmpApplication.sApi.login(
						username, password);
				// If login returns null, obj stays null; a user with an empty username is treated
				// as invalid credentials.
				if (EmpApplication.sMyself != null) {
					if (TextUtils
							.isEmpty(EmpApplication.sMyself.getUsername())) {
						message.obj = getString(R.string.login_status_invalid_username_or_password);
					} else {
						// On success the screen name, username and password are written to
						// preferences with one commit.
						SharedPreferences.Editor prefEdit = EmpApplication.sPref
								.edit();
						prefEdit.putString("current_user_screenname",
								EmpApplication.sMyself.getUsername());
						prefEdit.putString("username", username);
						prefEdit.putString("password", password);
						prefEdit.commit();
						message.obj = getString(R.string.login_status_success);
					}

				}
			} catch (HttpException e) {
				// An authentication failure passes on the exception's own localized text; any
				// other HTTP error is reported as a missing server address or as a connection
				// error.
				if (e instanceof HttpAuthException) {
					String errInfo = e.getLocalizedMessage();
					message.obj = errInfo;
					System.out.println(errInfo + ">>>errInfo<<<");
				} else {
					String sBaseURL = EmpApplication.sPref.getString("ekp_url", "");
					if (TextUtils.isEmpty(sBaseURL)) {
						message.obj = getString(R.string.login_status_null);
						System.out.println(sBaseURL + "sBaseURLsBaseURL");
					} else {
						message.obj = getString(R.string.login_status_connection_error);
					}
				}
			}

			break;

		case 2:
			// Task 2 requires sCvg to be set; the menu is fetched again only when the server's
			// menu version differs from the cached one.
			if (!sCvg.getMenuVersion().equals(sMenuVersion)) {
				sMenuVersion = sCvg.getMenuVersion();
				EmpApplication.sMenuInfo = sApi.getMenuInfo();
			}
			// The to-do count is refreshed every time, whether or not the menu changed.
			sTodoCount = EmpApi
					.getToDoCount(EmpApplication.sMenuInfo
							.getToDoCountUrl());

			// On the first call sIconVersion is null, so equals returns false and the icons are
			// always loaded once.
			if (!sCvg.getIconVersion().equals(sIconVersion)) { // 版本不同的话下载最新的并存到内存中
				sIconVersion = sCvg.getIconVersion();
				// The image cache is cleared only when the new version also differs from the
				// persisted one, so a restart with unchanged icons keeps cached images.
				if (!sIconVersion.equals(EmpApplication.sPref
						.getString("iconVersion", ""))) {
					EmpApplication.sPref
							.edit()
							.putString("iconVersion",
									sCvg.getIconVersion())
							.commit();
					EmpApplication.sImageLoader.getImageManager()
							.clear();
				}
				sIconInfo = sApi.getIconInfo();
				getIconsByIconInfo();

				message.obj = null;

			}
			break;
		// Task 3 stores the current icon version and reloads sIconInfo, but does not rebuild the
		// icon URL map.
		case 3:
			// 重置缓存过的iconVersion
			EmpApplication.sPref
					.edit()
					.putString("iconVersion", sCvg.getIconVersion())
					.commit();
			// 重新载入图标
			sIconInfo = sApi.getIconInfo();
			break;
		// Tasks 4 and 13 fetch one page of documents from the list URL and pass the whole DocInfo
		// back.
		case 4:
			String nowpage = ts.getTaskParam().get("nowpage").toString();
			String pagesize = ts.getTaskParam().get("pagesize").toString();
			String listTabUrl = ts.getTaskParam().get("listTabUrl")
					.toString();
			DocInfo allDocItem = sApi.getDocInfo(new ListParam(listTabUrl,
					nowpage, pagesize));
			System.out.println(allDocItem.getCount()
					+ ">>>>>>>>>>>>>>>>>>>>allDocItem.getCount()<<<<<<<<<<<<<<<<<<<<<");
			message.obj = allDocItem;
			break;
		case 5:
			String nowpagemore = ts.getTaskParam().get("nowpage").toString();
			String pagesizemore = ts.getTaskParam().get("pagesize").toString();
			String listTabUrlmore = ts.getTaskParam().get("listTabUrl")
					.toString();
			DocInfo allDocItemMore = sApi.getDocInfo(new ListParam(
					listTabUrlmore, nowpagemore, pagesizemore));
			// Load-more check: for example, a page count of "3" with a requested page of "4" gives
			// null, which tells the screen there are no more pages; non-numeric text throws and
			// takes the failure path in run().
			int totalPagesNum = Integer.parseInt(allDocItemMore.getPageCount());
			int nowPageNum = Integer.parseInt(nowpagemore);
			if (totalPagesNum >= nowPageNum) {
				message.obj = allDocItemMore;
			} else {
				message.obj = null;
			}
			break;
		case 6:
			// An empty or null icon name is skipped, and the task still completes with a null obj.
			String iconname = (String) ts.getTaskParam().get("iconName");
			if (!TextUtils.isEmpty(iconname)) {
				getIconsByIconName(iconname);
			}
			break;
		case 7:
			// Does the same work as getEKPServerConfig; unlike task 10, it leaves obj null.
			sCfg = getConfigInfo(); // 从配置文件获取配置的版本等属性
			getEKPDesignVersionInfo(sCfg); // 检查移动端样式配置文件版本
			break;
		case 16:
			String url = ts.getTaskParam().get("taburl").toString();
			List<SubMenuItem> tabmenu = null;
			try {
				tabmenu =  sApi.getSubMenuItem(url);
				System.out.println(tabmenu+"the tabmenu");
			} catch (HttpException e) {
				System.out.println(tabmenu+">>>> the e <<<<<"+e.getMessage());
				String error =e.getMessage();
				// Keeps the text between the first colon and the next comma, then drops its first
				// and last characters; for example, {"m":"abc","x":1} gives "abc" in the message
				// item and abc in EmpApplication.mainreflesh. A message with no colon throws and
				// takes the failure path in run().
				String[] result = error.split(":")[1].split(",");
				String substr = (result[0].substring(1,result[0].length() - 1));
				EmpApplication.mainreflesh = substr;
				SubMenuItem sm = new SubMenuItem();
				sm.setMessage(result[0]);
				// tabmenu is still null at this point because the fetch threw, so the result is a
				// one-item list holding only the error entry.
				if (tabmenu == null) {
					tabmenu = new ArrayList<SubMenuItem>();
				}
				tabmenu.add(sm);
				System.out.println(substr+">>>>substr<<<<");
				e.printStackTrace();
			}
			message.obj = tabmenu;
			break;
		case 9:
			// Default result; it is replaced after a successful comparison or by the error text if
			// anything fails.
			message.obj = getString(R.string.no_need_to_update);
			try {
				mLocalVersion = getVersionName();
				String path = EmpApplication.sUpdateVersionXmlUrl;
				HttpURLConnection conn = (HttpURLConnection) new URL(path)
						.openConnection();
				// try-with-resources closes the stream before the finally block disconnects the
				// connection.
				try (InputStream in = conn.getInputStream()) {
					EmpApplication.info = XmlParserUtil.getUpdateInfo(in);
				} finally {
					conn.disconnect();
				}
				Log.i("TAG", EmpApplication.info.getAppName());
				Log.i("TAG", EmpApplication.info.getDownloadURL());
				Log.i("TAG", EmpApplication.info.getReleaseDate());
				Log.i("TAG", EmpApplication.info.getReleaseNotes());
				Log.i("TAG", EmpApplication.info.getVersion());
				// Exact string comparison with the installed versionName, so any difference,
				// including an older server version, is reported as an update.
				if (EmpApplication.info.getVersion().equals(mLocalVersion)) {
					message.obj = getString(R.string.no_need_to_update);
				} else {
					message.obj = getString(R.string.need_to_update);
				}
			} catch (Exception e) {
				message.obj = getString(R.string.unable_to_get_software_version);
			}
			
			break;
		case 10:
			// Runs the configuration chain (config info, then design version, then design info)
			// and reports "OK" even when its internal steps fail, since they log their errors
			// instead of throwing.
			getEKPServerConfig();
			message.obj = "OK";
			break;

		case 11:// 筛选
			// Reads the filter inputs from static fields of FilterActivity, so those must be set
			// before task 11 is queued.
			DocInfo filterResult = sApi.filter(
					FilterActivity.chosenOptions,
					FilterActivity.filterforlisturl,
					FilterActivity.FilterField);
			System.out
					.println(filterResult
							+ "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF>>>>>>>>>>..");
			message.obj = filterResult;

			break;
		case 12:
			String searchdata = (String) ts.getTaskParam().get("searchdata");
			// Depends on sDesignInfo having been loaded by task 7 or 10; if it is null, the task
			// throws and the failure path reports code 0.
			String keywordField = sDesignInfo.getKeywordFieldsearch();
			String modelNameField = sDesignInfo
					.getModelNameFieldsearch();

			String searchUrl = (String) ts.getTaskParam().get("searchUrl");
			String modelName = (String) ts.getTaskParam().get("modelName");
			DocInfo di = sApi.getSearch(searchUrl, keywordField,
					modelNameField, searchdata, modelName);

			System.out.println(searchUrl + ">>url<<" + keywordField
					+ ">>keywordField<<" + modelNameField
					+ ">>modelNameField<<" + searchdata
					+ ">>searchdata<<" + modelName + ">>searchdata<<");
			di.getDocs();
			message.obj = di;
			break;

		case 13:
			String nowpage2 = ts.getTaskParam().get("nowpage")
					.toString();
			String pagesize2 = ts.getTaskParam().get("pagesize")
					.toString();
			String listTabUrl2 = ts.getTaskParam().get("listTabUrl")
					.toString();
			DocInfo allDocItem2 = sApi.getDocInfo(new ListParam(
					listTabUrl2, nowpage2, pagesize2));
			message.obj = allDocItem2;
			break;

		case 14:
			String nowpagemore2 = ts.getTaskParam().get("nowpage")
					.toString();
			String pagesizemore2 = ts.getTaskParam().get("pagesize")
					.toString();
			String listTabUrlmore2 = ts.getTaskParam().get("listTabUrl")
					.toString();
			DocInfo allDocItemMore2 = sApi.getDocInfo(new ListParam(
					listTabUrlmore2, nowpagemore2, pagesizemore2));
			int totalPagesNum2 = Integer.parseInt(allDocItemMore2.getPageCount());
			int nowPageNum2 = Integer.parseInt(nowpagemore2);
			if (totalPagesNum2 >= nowPageNum2) {
				// Unlike task 5, task 14 passes only the document list, not the DocInfo.
				message.obj = allDocItemMore2.getDocs();
			} else {
				message.obj = null;
			}
			break;
			
		case 17:
			// Task 17 builds the address of a configuration page from the saved server address and
			// checks it through getDetailUrl.
			String sBaseURL2 = EmpApplication.sPref.getString("ekp_url", "");
			String strResult = null;
			
			if (TextUtils.isEmpty(sBaseURL2)) {
				// An empty saved address falls back to a built-in default.
				sBaseURL2 = "http://ekp.example:88/ekp";
			}
            if(sBaseURL2 != ""){
            	if(sBaseURL2.length()<7){
            		sBaseURL2 = "http://" + sBaseURL2 + "/third/pda/resource/html/pdacfg.html";
            	}else if(sBaseURL2.startsWith("http://") || sBaseURL2.startsWith("https://")){
            		if(sBaseURL2.substring(0, 7).equals("http://")){
            			sBaseURL2 += "/third/pda/resource/html/pdacfg.html";
            		}else if(sBaseURL2.substring(0, 8).equals("https://")){
            			sBaseURL2 += "/third/pda/resource/html/pdacfg.html";
            		}
            	}else if(sBaseURL2.length()>=7){
            		sBaseURL2 = "http://" + sBaseURL2 + "/third/pda/resource/html/pdacfg.html";
            	}
            }
			System.out.println(
					sBaseURL2+ ">>>>>>>>>>>>>>>>>>>sBaseURL<<<<<<<<<<<<<<<<<<<");
			try {
				strResult = sApi.getDetailUrl(sBaseURL2);
				if(strResult == "success"){
					strResult = "success";
				}else
					strResult = null;
			} catch (Exception e){ 
				System.out.println("bbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbb");
			}
			// If getDetailUrl throws, strResult stays null, so the screen receives null.
			message.obj = strResult;
			break;
			
		case 18:
			// The push connection's username serves as the device token, and status "1" is sent
			// with it to the message endpoint.
			String deviceToken = Constants.xmppManager.getUsername();
			System.out.println(deviceToken+">>>>>deviceToken<<<<<<<");
			String msgStatus = "1";
			String msgresult = sApi.getMessageDetailUrl(deviceToken,msgStatus);
			System.out.println(msgresult +">>>>>>>>>>msgresult<<<<<<<<<<<");
			if(msgresult == "false"){
				message.obj = "success";
			}else{
				message.obj = "error";
			}
			break;
			
		case 19:
			// Task 19 repeats task 16, including its error entry, under a separate code so the
			// main screen can tell the two results apart.
			String url3 = ts.getTaskParam().get("taburl").toString();
			List<SubMenuItem> tabmenu3 = null;
			try {
				tabmenu3 =  sApi.getSubMenuItem(url3);
				System.out.println(tabmenu3+"the tabmenu");
			} catch (HttpException e) {
				System.out.println(tabmenu3+">>>> the e <<<<<"+e.getMessage());
				String error =e.getMessage();
				String[] result = error.split(":")[1].split(",");
				String substr = (result[0].substring(1,result[0].length() - 1));
				EmpApplication.mainreflesh = substr;
				SubMenuItem sm = new SubMenuItem();
				sm.setMessage(result[0]);
				if (tabmenu3 == null) {
					tabmenu3 = new ArrayList<SubMenuItem>();
				}
				tabmenu3.add(sm);
				System.out.println(substr+">>>>substr<<<<");
				e.printStackTrace();
			}
			message.obj = tabmenu3;
			break;

		default:
			break;
		}

		// The task is removed before the result is posted, so the worker can take the next task
		// while the main thread handles this one.
		sAllTask.remove(ts);
		this.hand.sendMessage(message);
	}

	/**
	 * 获取服务器端配置相关信息 主要流程：服务器配置->样式设计版本->样式设计配置
	 */
	private void getEKPServerConfig() {
		// Order matters: the design version request uses the ConfigInfo fetched just before it,
		// which may be null if that fetch failed.
		sCfg = getConfigInfo(); // 从配置文件获取配置的版本等属性
		getEKPDesignVersionInfo(sCfg); // 检查移动端样式配置文件版本
	}

	/**
	 * Installed versionName, set by task 9 before the comparison.
	 */
	private String mLocalVersion;

	// 获取软件的版本号
	private String getVersionName() throws Exception {
		// Reads versionName from this app's own package entry.
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
				0);
		return packInfo.versionName;
	}

	/**
	 * 网络请求未响应时弹出对话框，提示检查网络
	 * 
	 * @param context
	 */
	public static void alertNetError(final Context context) {
		// Shown on the caller's context, which must be an activity that can host a dialog.
		AlertDialog.Builder ab = new AlertDialog.Builder(context);
		ab.setTitle("网络异常");
		ab.setMessage("网络连接异常，请设置网络或退出程序");
		ab.setPositiveButton("设置网络", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Opens the system wireless settings and dismisses the dialog.
				context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
				dialog.cancel();
			}
		});
		ab.setNegativeButton("退出程序", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Asks the service to stop and then kills this process at once.
				Intent it = new Intent(context, MainService.class);
				context.stopService(it);
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
		ab.create().show();
	}

	/**
	 * 获取EKP服务器端配置文件信息
	 * 
	 * @return 配置信息，失败时为null
	 */
	public static ConfigInfo getConfigInfo() {
		// Reset first so that a failed request returns null instead of an earlier value.
		sCfg = null;
		try {
			sCfg = sApi.getConfigInfo();
			// The version and config URLs are persisted only when a config was returned.
			if (sCfg != null) {
				SharedPreferences.Editor pref = EmpApplication.sPref.edit();
				pref.putString("versionUrl", sCfg.getVersionUrl()); // 版本配置文件Url
				pref.putString("cfgUrl", sCfg.getCfgUrl()); // 配置文件Url
				pref.commit();
			}
		} catch (Exception e) {
			Log.e(sTag, e.getMessage(), e);
		}
		return sCfg;
	}

	/**
	 * 请求服务器端样式设计配置版本信息
	 */

	public static void getEKPDesignVersionInfo(ConfigInfo cfg) {
		try {
			// A null DesignVersion leaves sDesignInfo and the stored version unchanged.
			DesignVersion designVersion = sApi.getDesignVersion(cfg);
			if (designVersion != null) {
				// A changed version triggers a full download through getDesignInfo; an equal
				// version rebuilds DesignInfo from the preference keys that getDesignInfo wrote.
				// When adding a design field, update both places with the same key.
				if (!sLocalDesignVersion.equals(designVersion.getVersion())) {
					getDesignInfo(cfg);
					sLocalDesignVersion = designVersion.getVersion();
					// Written after getDesignInfo commits its own "designVersion", so the value
					// from this version check is the one that stays stored.
					EmpApplication.sPref
							.edit()
							.putString("designVersion", sLocalDesignVersion)
							.commit();
				} else {
					sDesignInfo = new DesignInfo();
					sDesignInfo.setConfigVersionUrl(EmpApplication.sPref.getString(
							"configVersionUrl", ""));
					sDesignInfo.setIconDetailUrl(EmpApplication.sPref.getString(
							"iconDetailUrl", ""));
					sDesignInfo.setListPagenoField(EmpApplication.sPref.getString(
							"list_pagenoField", ""));
					sDesignInfo.setListRowsize(EmpApplication.sPref.getString(
							"list_rowsize", ""));
					sDesignInfo.setListRowsizeField(EmpApplication.sPref.getString(
							"list_rowsizeField", ""));
					sDesignInfo.setListStartField(EmpApplication.sPref.getString(
							"list_startField", ""));
					sDesignInfo.setLoginCookieUrl(EmpApplication.sPref.getString(
							"login_cookieUrl", ""));
					sDesignInfo.setLoginNameField(EmpApplication.sPref.getString(
							"login_nameField", ""));
					sDesignInfo.setLoginPasswordField(EmpApplication.sPref.getString(
							"login_passwordField", ""));
					sDesignInfo.setLoginRedirectto(EmpApplication.sPref.getString(
							"login_redirectto", ""));
					sDesignInfo.setLoginUrl(EmpApplication.sPref.getString("login_url",
							""));
					sDesignInfo.setLogoutUrl(EmpApplication.sPref.getString(
							"logout_url", ""));
					sDesignInfo.setMenuDetailUrl(EmpApplication.sPref.getString(
							"menuDetailUrl", ""));
					sDesignInfo.setFtSearchUrl(EmpApplication.sPref.getString(
							"firsttSearchUrl", ""));
					sDesignInfo.setSettingMsgUrl(EmpApplication.sPref.getString(
							"settingMsgUrl", ""));
					sDesignInfo.setRequestMsgUrl(EmpApplication.sPref.getString(
							"requestMsgUrl", ""));
					sDesignInfo.setHost(EmpApplication.sPref.getString(
							"host", ""));
					sDesignInfo.setPort(EmpApplication.sPref.getString(
							"port", ""));
					sDesignInfo.setKeywordFieldsearch(EmpApplication.sPref.getString(
							"keywordField", ""));
					sDesignInfo.setModelNameFieldsearch(EmpApplication.sPref.getString(
							"modelNameField", ""));
				}
			}
		} catch (Exception e) {
			Log.e(sTag, e.getMessage(), e);
		}
	}

	/**
	 * Downloads the design settings into sDesignInfo and saves each one under the key that
	 * getEKPDesignVersionInfo reads back; errors are logged, not thrown.
	 */
	public static void getDesignInfo(ConfigInfo cfg) {
		try {
			sDesignInfo = sApi.getDesignInfo(cfg);
			if (sDesignInfo != null) {
				SharedPreferences.Editor pref = EmpApplication.sPref.edit();
				pref.putString("configVersionUrl",
						sDesignInfo.getConfigVersionUrl());
				pref.putString("iconDetailUrl", sDesignInfo.getIconDetailUrl()); // 获取图标详细URL
				pref.putString("list_pagenoField",
						sDesignInfo.getListPagenoField());
				pref.putString("list_rowsize", sDesignInfo.getListRowsize());
				pref.putString("list_rowsizeField",
						sDesignInfo.getListRowsizeField());
				pref.putString("list_startField",
						sDesignInfo.getListStartField());
				pref.putString("login_cookieUrl",
						sDesignInfo.getLoginCookieUrl());
				pref.putString("login_nameField",
						sDesignInfo.getLoginNameField());
				pref.putString("login_passwordField",
						sDesignInfo.getLoginPasswordField());
				pref.putString("login_redirectto",
						sDesignInfo.getLoginRedirectto());
				pref.putString("login_url", sDesignInfo.getLoginUrl());
				pref.putString("logout_url", sDesignInfo.getLogoutUrl());
				pref.putString("menuDetailUrl",
						sDesignInfo.getMenuDetailUrl());
				pref.putString("designVersion", sDesignInfo.getVersion()); // 保存样式设计版本号
				pref.putString("settingMsgUrl",
						sDesignInfo.getSettingMsgUrl());
				pref.putString("requestMsgUrl",
						sDesignInfo.getRequestMsgUrl());
				pref.putString("host", sDesignInfo.getHost()); // 记录主机地址
				pref.putString("port", sDesignInfo.getPort());
				// Putting null into a SharedPreferences editor removes the key, so any cached
				// "dataurl" is cleared when a new design is stored.
				pref.putString("dataurl", null); //清空配置文件的数据
				pref.putString("firsttSearchUrl", sDesignInfo.getFtSearchUrl());
				
				pref.putString("keywordField",sDesignInfo.getKeywordFieldsearch()); 
				pref.putString("modelNameField",sDesignInfo.getModelNameFieldsearch()); 
				pref.commit();
			}
		} catch (Exception e) {
			Log.e(sTag, e.getMessage(), e);
		}
	}

	/**
	 * 从服务器返回的图标对象中获取指定图标的URL，并存放到sAllIconsUrl中
	 * 
	 * @param iconName
	 */
	private static void getIconsByIconName(String iconName) {
		// Resolves each icon with a matching name through NetUtil.getEkpUrl; if several items
		// share the name, the last one wins.
		if (sIconInfo != null) {
			List<IconItem> icons = sIconInfo.getIcons();
			if (icons != null) {
				for (IconItem iconItem : icons) {
					if (iconName.equals(iconItem.getName())) {
						String url = NetUtil.getEkpUrl(iconItem.getUrl());
						EmpApplication.sAllIconsUrl.put(iconName, url);
					}
				}
			}
		}
	}

	/**
	 * 从服务器返回的图标对象中获取所图标的URL，并存放到sAllIconsUrl中
	 */
	public static void getIconsByIconInfo() {
		if (sIconInfo != null) {
			List<IconItem> icons = sIconInfo.getIcons();
			if (icons != null) {
				SharedPreferences.Editor medit = EmpApplication.sPref.edit();
				// Appends background, banner, loading and logo items to the same icon list and
				// saves their raw URLs, so the loop below maps them together with the ordinary
				// icons.
				IconItem iBackground = new IconItem(sIconInfo.getBackgroundUrl());
				icons.add(iBackground);
				medit.putString("background_bg_url",sIconInfo.getBackgroundUrl());
				IconItem iBanner = new IconItem(sIconInfo.getBannerUrl());
				icons.add(iBanner);
				medit.putString("banner_bg_url", sIconInfo.getBannerUrl());
				IconItem iLoading = new IconItem(sIconInfo.getLoadingUrl());
				icons.add(iLoading);
				medit.putString("loading_bg_url", sIconInfo.getLoadingUrl());
				IconItem iLogo = new IconItem(sIconInfo.getLogoUrl());
				icons.add(iLogo);
				medit.putString("logo_bg_url", sIconInfo.getLogoUrl());
				medit.commit();

				// Every item's name is mapped to its resolved URL; an entry with a repeated name
				// overwrites the earlier one.
				for (IconItem iconItem : icons) {
					String url = NetUtil.getEkpUrl(iconItem.getUrl());
					String iconname = iconItem.getName();
					EmpApplication.sAllIconsUrl.put(iconname, url);					
				}

			}
		}
	}

	/**
	 * Hands image display for the given URL to SimpleImageLoader.
	 */
	public static void doDownLoadImage(ImageView imageView, String logoBgUrl) {
		SimpleImageLoader.display(imageView, logoBgUrl);
	}
	
	/**
	 * Hands the background image for the given view to SimpleTextViewLoader.
	 */
	public static void doDownLoadBackground(View mBackground, String backgroundBgUrl) {
		SimpleTextViewLoader.display(mBackground, backgroundBgUrl);
	}
}
