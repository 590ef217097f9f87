/*
 * Runs a full-text search, either across the whole workspace or inside one module, and shows the
 * hits in a pull-to-refresh XListView. Typed text goes through doSearch, which packs parameters
 * into a HashMap and posts a Task of type 12 to MainService. Results come back through
 * refresh(Object...), keyed by the same type numbers (12 search, 11 filter, 4 retrieve, 5 next
 * page, 0 failure), and each case refills or extends the adapter and updates mHasMore. Paging uses
 * the static sNowpage and listTabUrl, so every instance of this activity shares them. Tapping a
 * hit opens DocActivity or ListTabActivity according to the item's type.
 */
package com.selnotix.emp.android.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.hlidskialf.android.hardware.ShakeListener;
import com.selnotix.emp.android.app.EmpApplication;
import com.selnotix.emp.android.logic.MainService;
import com.selnotix.emp.android.logic.Task;
import com.selnotix.emp.android.model.ButtonsItem;
import com.selnotix.emp.android.model.DocInfo;
import com.selnotix.emp.android.model.DocItem;
import com.selnotix.emp.android.ui.base.BaseActivity;
import com.selnotix.emp.android.ui.module.DocItemArrayAdapter;
import com.selnotix.emp.android.util.NetUtil;
import com.selnotix.emp.android.util.TextHelper;
import com.markupartist.android.widget.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class SearchActivity extends BaseActivity implements XListView.IXListViewListener {
	/**
	 * Tag used for this activity's Log calls.
	 */
	private static final String mTag = "SearchActivity";
	/**
	 * refresh(list) replaces the shown rows and addNewData(list) appends a further page.
	 */
	private DocItemArrayAdapter mDocItemArrayAdapter; // 设置adapter使用自定义的
	// adapter,其中的数据内容可根据自己需要设置
	private XListView mEkpList;// 显示消息列表

	// 给标题栏赋值
	private TextView mTxtTitle;		
	private Button btnnew;  //新建按钮
	/**
	 * Only read by NewButtonListener, which passes it through NetUtil.getEkpUrl before opening
	 * DocActivity.
	 */
	private String createurl;	 //新建按钮的url

	/**
	 * First visible row, saved in onPause and restored in onResume; 0 means no scroll is restored.
	 * It is an instance field, so it only carries over within the same activity object.
	 */
	private int sLastPosition = 0;
	private static int sStartIndex = 1;

	private ProgressBar Loading;

	/**
	 * Set by every result case: true when the last batch held at least mPagesize items. onLoadMore
	 * reads it to decide whether another page may exist.
	 */
	private boolean mHasMore;
	/**
	 * Case 5 of refresh appends a page only while this is false and then sets it true. onLoadMore
	 * clears it again, so each load-more allows a single append.
	 */
	private boolean mIsMoreReturn;
	private Handler mHandler;

	/**
	 * Number of the last page loaded. Every fresh result resets it to 1 and each appended page
	 * raises it by one; doGetMore asks for sNowpage + 1. Being static, its value is shared across
	 * instances.
	 */
	private static int sNowpage = 1;
	/**
	 * Rows per page, taken from the "list_rowsize" preference in onCreate, with 10 as the default.
	 */
	private int mPagesize;
	
	/**
	 * Set in onCreate from the intent or the design info. doSearch fills it in if it is still
	 * empty.
	 */
	private String searchUrl;
	/**
	 * Module name from the launching intent, sent unchanged with every search task.
	 */
	private String modelName;
	private EditText search_EditText;
	private Button mSearch;

	/**
	 * Static list URL used by the retrieve and get-more tasks. It is set by doRetrieve(String) and
	 * doRetrieveNow.
	 */
	private static String listTabUrl;

	/**
	 * Read from the "use_shake" preference in the constructor; registerShakeListener creates a
	 * listener only when it is true.
	 */
	private static boolean useShake = false;
	/**
	 * Stays null unless registerShakeListener created it, which is why onResume and onPause check
	 * it first.
	 */
	private ShakeListener mShaker = null;
	
	private String strTitle;//标题的字符串
	
	/**
	 * Dismissed by refresh cases 11 and 0 when flagtoflesh is "aa". Any exception from dismiss is
	 * caught and the field is then set to null.
	 */
	private ProgressDialog mDialog = null;
	
	
	/**
	 * "AgencySearch" means the screen is hosted in AgencySearch.group. Otherwise it becomes
	 * "nomal" and navigation uses ordinary activity calls.
	 */
	private String agency;/// 判断从哪个代办页面进入的

	// 头部
	private Button mBtnBack;
	private FrameLayout frameLayout05;
	private Button mBtngOne;
	private Button mBtngTwo;
	private Button mBtngThree;
	private Button mBtngFour;
	/**
	 * Compared with "aa" before mDialog is dismissed. The list-type bottom buttons set it back to
	 * "aa" before reloading.
	 */
	private String flagtoflesh="aa";	

	/**
	 * The shake preference is read at construction, before onCreate runs, so EmpApplication.sPref
	 * must already be loaded. The result goes into a static field that later instances overwrite.
	 */
	public SearchActivity() {
		useShake = EmpApplication.sPref.getBoolean("use_shake", false);
		if (useShake == true) {
			Log.v(mTag, "Using Shake to refresh!");
		} else {
			Log.v(mTag, "Not Using Shake!");
		}
	}
	
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Layout wiring comes first because the intent handling below writes into the title, back
		// button and list views.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);

		// 头部
		View title = findViewById(R.id.search_left);
		mBtnBack = (Button) title.findViewById(R.id.btnBack);
		
		mSearch = (Button)findViewById(R.id.search_button);
		mSearch.setOnClickListener(searchlistener);
		
		search_EditText = (EditText)findViewById(R.id.search_editText);
		search_EditText.setOnKeyListener(searchKeyHandler);
		
		
		Loading=(ProgressBar)findViewById(R.id.loadging_search);
		System.out.println("//////////"+mPagesize+"///////////");
		
		mBtnBack.setTextSize(12);
		frameLayout05 = (FrameLayout) findViewById(R.id.FrameLayout05_search);
		
		FrameLayout layout = (FrameLayout)findViewById(R.id.msg_search);
		
		
		/** 设置每页显示的行数默认：10行 **/
		if(TextUtils.isEmpty(EmpApplication.sPref.getString("list_rowsize", ""))){
			mPagesize = 10;
		}else{
			mPagesize = Integer.parseInt(EmpApplication.sPref.getString("list_rowsize", ""));
		}

		// 处理返回按钮的响应事件
		mBtnBack.setOnClickListener(backListener);

		mTxtTitle = (TextView) title.findViewById(R.id.textView);
		mTxtTitle.setTextSize(18);

		// 注意本地信息区域的list区分listview区
		mEkpList = (XListView) findViewById(R.id.ekp_list_search);
		// Enables the footer load-more gesture. Since this activity is registered as listener just
		// below, pulls arrive at onRefresh and onLoadMore.
		mEkpList.setPullLoadEnable(true);

		mDocItemArrayAdapter = new DocItemArrayAdapter(this); // 设置adapter使用自定义的
																// adapter,其中的数据内容可根据自己需要设置
		mEkpList.setAdapter(mDocItemArrayAdapter);
		mEkpList.setXListViewListener(this);
		mHandler = new Handler();

		registerOnClickListener(mEkpList);
		manageUpdateChecks();
		Log.i("CheckActivity", "CheckActivity------->ListTabActivity Created ");
		
		// The result list stays hidden until there is something to search for; the search button
		// and the key handler make it visible again.
		mEkpList.setVisibility(View.GONE);
		
	Intent intent = getIntent();
	String searchdata = intent.getStringExtra("searchdata");
	modelName = intent.getStringExtra("modelName");
	agency = intent.getStringExtra("agency");
	if (agency == null) {
		agency = "nomal";
	}
	// A non-empty modelName means a module search, and the "searchdata" extra is then used as the
	// search URL rather than as query text. A null modelName also takes this branch, because only
	// an exact empty string fails the test.
	if(!"".equals(modelName)){
		mBtnBack.setText("返回");
		searchUrl = searchdata;
		mTxtTitle.setText("模块搜索");
		System.out.println(searchdata+"<<<<<<<<<<<<<<<searchdata》》》》》》》》》》》》》》》》。。");
	}else{
		String workSpace = getString(R.string.workspace);
		mBtnBack.setText(workSpace);
		searchUrl = MainService.sDesignInfo.getFtSearchUrl();
		mTxtTitle.setText("搜索");
		System.out.println(searchdata+"<<<<<<<<<<<<<<<searchdata》》》》》》》》》》》》》》》》。。");
	}
	
		
	// The list appears at once only when the launching intent carried non-empty "searchdata".
	if(!TextUtils.isEmpty(searchdata))
			mEkpList.setVisibility(View.VISIBLE);
	System.out.println(listTabUrl+"listTabUrllistTabUrllistTabUrl");
	
	}

	@Override
	public void init() {

	}

	/**
	 * Clicks are routed by the tapped item's type: "doc" opens DocActivity, "list" opens
	 * ListTabActivity, and any other type does nothing.
	 */
	protected void registerOnClickListener(ListView listView) {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// getContextItemDoc reads the adapter at position - 1, while the item actually
				// opened below is fetched with the list's own position via
				// parent.getItemAtPosition.
				DocItem docItem = getContextItemDoc(position);
				String dtype =docItem.getType();
				System.out.println(dtype+"click》》》》》》》》》》》》click");
				if(dtype.equals("doc")){
				// Items whose URL is empty are skipped without feedback.
				mDocItemArrayAdapter.refresh();
				DocItem dt = (DocItem)parent.getItemAtPosition(position);
					if ((TextUtils.isEmpty(dt.getUrl())) == false) {
						Intent it = new Intent(SearchActivity.this,
								DocActivity.class);
						

						
						// 存储返回Url
						EmpApplication.flagUrl.add(dt.getUrl());
						System.out.println(dt.getUrl()+"++++++++++++++++++++++++++++++++++++++++++++++");													

						it.putExtra("btnBackText","返回");
						// The document URL is expanded by NetUtil.getEkpUrl, and the title is cut
						// by TextHelper.omitString to 16 characters.
						it.putExtra("docUrl", NetUtil.getEkpUrl(dt.getUrl()));
						it.putExtra("title",TextHelper.omitString(dt.getSubject(), 16));
						// When hosted in AgencySearch.group, the document screen is started
						// through the group's LocalActivityManager and its decor view replaces the
						// group's content. Otherwise it is a normal startActivityForResult.
						if(agency.equals("AgencySearch")){
							it.putExtra("agency", "AgencySearch");
							Window w = AgencySearch.group.getLocalActivityManager().startActivity("DocActivity",it);
							View decorView = w.getDecorView();
							AgencySearch.group.replaceView(decorView);
						}else{
							it.putExtra("agency", "nomal");
							startActivityForResult(it, REQUEST_CODE_LAUNCH_ACTIVITY); 
						}
					}
				}else if(dtype.equals("list")){
					mDocItemArrayAdapter.refresh();
					DocItem dt = (DocItem)parent.getItemAtPosition(position);
					if ((TextUtils.isEmpty(dt.getUrl())) == false) {
						Intent it = new Intent(SearchActivity.this,
								ListTabActivity.class);						
						
						
						
						// 存储返回Url
						EmpApplication.flagUrl.add(dt.getUrl());
						System.out.println(dt.getUrl()+"++++++++++++++++++++++++++++++++++++++++++++++");													
						it.putExtra("btnBackText","返回");
						// The list URL is passed as-is, unlike the doc branch, which expands it
						// first.
						it.putExtra("listTabUrl", dt.getUrl());
						it.putExtra("title",TextHelper.omitString(dt.getSubject(), 16));
						
							// 清空上一次存储的按钮
						EmpApplication.sCruuentButtons=null;
						// 清空上一次存储的动态按钮
						EmpApplication.sCruuentUrlbuttons=null;
						startActivityForResult(it, REQUEST_CODE_LAUNCH_ACTIVITY);
					}
				}
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		// Handled items return true; any other id is passed to the superclass. Logout clears
		// LoginActivity.flagtologin before calling _logout.
		case OPTIONS_MENU_ID_LOGOUT: {
			LoginActivity.flagtologin=null;
			_logout();
			break;
		}
		case OPTIONS_MENU_ID_PREFERENCES: {
			Intent intent = new Intent().setClass(this,
					SettingActivity.class);
			intent.putExtra("check", "other");
			startActivity(intent);
			break;
		}
		case OPTIONS_MENU_ID_ABOUT: {
			Intent intent = new Intent().setClass(this, AboutActivity.class);
			startActivity(intent);
			break;
		}
		case OPTIONS_MENU_ID_EXIT:
			exit();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Converts a list position to an adapter index by subtracting one. For example, position 1
	 * gives index 0, while position 0 or any position past the adapter's count gives null.
	 */
	protected DocItem getContextItemDoc(int position) {
		DocItem docItemSelected = null;
		int pos = position - 1;
		if ((pos >= 0) && (pos < mDocItemArrayAdapter.getCount())) {
			docItemSelected = (DocItem) mDocItemArrayAdapter.getItem(pos);
			if (docItemSelected == null) {
				docItemSelected = null;
			}
		}
		return docItemSelected;
	}

	/**
	 * Left empty, so the call in onCreate has no effect here.
	 */
	@Override
	protected void manageUpdateChecks() {
	}

	/**
	 * Reads "force_screen_orientation_portrait" from mPreferences: true locks the screen to
	 * portrait, and false releases the lock to the system default.
	 */
	protected void keepOrientationPortrait() {
		boolean isOrientationPortrait = mPreferences.getBoolean(
				"force_screen_orientation_portrait", false);
		if (isOrientationPortrait) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
	}

	private void toastNoMoreDocs() {
		Toast.makeText(getApplicationContext(), "当前已经是最后一页",
				Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onResume() {
		Log.d(mTag, "onResume.");
		// Returns to the row saved by onPause. A saved value of 0 means the list was at the top,
		// so nothing needs restoring.
		if (sLastPosition != 0) {
			mEkpList.setSelection(sLastPosition);
			System.out.println("jjjjjjjjjjj=====" + sLastPosition);
		}
		if (mShaker != null) {
			mShaker.resume();
		}
		super.onResume();
		Log.i("CheckActivity", "CheckActivity------->ListTabActivity Resumed ");
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	 
	@Override
	protected void onRestoreInstanceState(Bundle bundle) {
		super.onRestoreInstanceState(bundle);
	}

	@Override
	protected void onPause() {
		Log.d(mTag, "onPause.");
		if (mShaker != null) {
			mShaker.pause();
		}
		super.onPause();
		// remember the first visible position for onResume
		sLastPosition = mEkpList.getFirstVisiblePosition();
		Log.i("CheckActivity", "CheckActivity------->ListTabActivity Paused ");
	}

	@Override
	protected void onRestart() {
		Log.d(mTag, "onRestart.");
		super.onRestart();
		Log.i("CheckActivity", "CheckActivity------->ListTabActivity Restarted ");
	}

	@Override
	protected void onStart() {
		Log.d(mTag, "onStart.");
		super.onStart();
		Log.i("CheckActivity", "CheckActivity------->ListTabActivity Started ");
	}

	/**
	 * Posts task type 11 built from FilterActivity's static fields. Its result arrives as case 11
	 * of refresh.
	 */
	public void doFilter() {
		Log.d(mTag, "DOING Filter.");
		HashMap hm = new HashMap();
		hm.put("nowpage", FilterActivity.chosenOptions);
		hm.put("pagesize", FilterActivity.filterforlisturl);
		hm.put("listTabUrl", FilterActivity.FilterField);
		hm.put("activityName", "ListTabActivity");
		Task ts = new Task(11, hm);
		MainService.newTask(ts);
	}

	/**
	 * Fallback order for the URL: an empty searchUrl takes the design info's full-text search URL,
	 * and if that is still exactly "" a built-in path is used. The search task has type 12, so its
	 * result is handled by case 12 of refresh.
	 */
	public void doSearch(String searchdata,String modelName) {
		// 重新搜索
		if(TextUtils.isEmpty(searchUrl)){
			searchUrl = MainService.sDesignInfo.getFtSearchUrl();
		}
		if("".equals(searchUrl)){
			searchUrl = "/third/pda/pda_ftsearch/pdaFtsearch.do?method=pdaList";
		}
		Log.v("TAG", "searchUrl:"+MainService.sDesignInfo.getFtSearchUrl());
		Log.d(mTag, "DOING Search.");
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("searchUrl", searchUrl);
		hm.put("searchdata", searchdata);
		hm.put("modelName", modelName);
		hm.put("activityName", "SearchActivity");
		Log.v("TAG", "searchUrl:"+searchUrl);
		Log.v("TAG", "searchdata"+searchdata);
		Task ts = new Task(12, hm);
		MainService.newTask(ts);
	}

	@Override
	protected void onStop() {
		Log.i("CheckActivity", "CheckActivity------->ListTabActivity Stoped ");
		super.onStop();
	}

	protected void setActivityTitle(String strTitle) {
		mTxtTitle.setText(strTitle);
	}

	protected void adapterRefresh() {

	}

	public void draw() {

	}

	/**
	 * Position 1 is the row that getContextItemDoc maps to adapter index 0.
	 */
	public void goTop() {
		Log.d(mTag, "goTop.");
		// 定位到开始位置
		mEkpList.setSelection(1);
	}

	/**
	 * Stores the URL for later retrieve and get-more calls, then runs onRefresh, which only stops
	 * the list's refresh indicators after 3 seconds.
	 */
	public void doRetrieve(String strUrl) {
		listTabUrl = strUrl;
		onRefresh();
	}
	
	/**
	 * Asks for page 1 of the given list with task type 4, whose result (case 4 of refresh)
	 * replaces the list and resets sNowpage.
	 */
	public void doRetrieveNow(String strUrl) {
		Log.d(mTag, "Attempting retrieve.");
		listTabUrl = strUrl;
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("nowpage", "1");
		hm.put("pagesize", String.valueOf(mPagesize));
		hm.put("listTabUrl", listTabUrl);
		hm.put("activityName", "ListTabActivity");
		Task ts = new Task(4, hm);
		MainService.newTask(ts);
	}

	/**
	 * Same request as doRetrieveNow, but it reuses the stored listTabUrl; the shake listener calls
	 * this one.
	 */
	public void doRetrieve() {
		Log.d(mTag, "Attempting retrieve.");
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("nowpage", "1");
		hm.put("pagesize", String.valueOf(mPagesize));
		hm.put("listTabUrl", listTabUrl);
		hm.put("activityName", "ListTabActivity");
		Task ts = new Task(4, hm);
		MainService.newTask(ts);
	}

	/**
	 * Requests the page after the last one loaded: with sNowpage at 1 it sends "2". Task type 5
	 * lands in case 5 of refresh, which appends the page and increments sNowpage.
	 */
	public void doGetMore() {
		Log.d(mTag, "Attempting getMore.");
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("nowpage", String.valueOf(sNowpage + 1));// next page
		hm.put("pagesize", String.valueOf(mPagesize));
		hm.put("listTabUrl", listTabUrl);
		hm.put("activityName", "ListTabActivity");
		Task ts = new Task(5, hm);
		MainService.newTask(ts);
	}

	/**
	 * Does nothing unless the shake preference was on at construction. Each shake then reloads
	 * page 1 of the current list.
	 */
	private void registerShakeListener() {
		if (useShake == true) {
			mShaker = new ShakeListener(this);
			mShaker.setOnShakeListener(new ShakeListener.OnShakeListener() {
				@Override
				public void onShake() {
					Log.v(mTag, "onShake");
					doRetrieve();
				}
			});
		}
	}

	@Override
	public void refresh(Object... param) {
		// param[0] must be an Integer task type and param[1] its payload: a DocInfo for 12, a List
		// of DocItem for 11, 4 and 5, and nothing for 0. Unknown types are ignored.
		int type = (Integer) param[0];
		switch (type) {
		case 12: {
			System.out.println("刷新+2");
			try {
				List<DocItem> alls;
				DocInfo allthing = (DocInfo) param[1];
				System.out.println(allthing+">>>>allthing<<<<");
				alls = allthing.getDocs();
				System.out.println(alls+">>>>alls<<<<");
				String msg = allthing.getMessage();
				String relogin = allthing.getRelogin();
				System.out.println(relogin+">>>relogin<<<<,");
				// A relogin value of "true" sets EmpApplication.relogin to "yes", which makes the
				// OK button of showMessageDialog log the user out.
				if (TextUtils.isEmpty(relogin)==false && relogin.equals("true")) {
					System.out.println(relogin+">>>relogin<<<<,");
					EmpApplication.relogin="yes";
					
				} else {
					EmpApplication.relogin="no";
				}
				System.out.println(msg+"////msg<<<<");					
				// With no documents, the server's message is shown, or a default text if there is
				// none. The empty list then clears the adapter.
				if (alls == null) {
					if(msg != null){						
						showMessageDialog(msg);
					}
					else
						showMessageDialog("搜索不到相关信息");
					alls = new ArrayList<DocItem>();
				}

				System.out.println(alls+">>alls3<<");
				if(alls != null)
				{
					// A full page suggests more may follow: with mPagesize 10, 10 items set
					// mHasMore true and 7 set it false.
					if (alls.size() >= mPagesize) {
						mHasMore = true;
					} else {
						mHasMore = false;
					}
				}
				mDocItemArrayAdapter.refresh(alls);
			} catch (Exception e) {
				e.printStackTrace();

			}

			EmpApplication.sCruuentUrlbuttons = null;
			// 清空上一次存储的按钮
			EmpApplication.sCruuentButtons = null;
			// A new result set always starts again from page 1.
			sNowpage = 1;
		
			break;
		}

		// Filter results replace the list the same way as a retrieve. This case also resets
		// FilterActivity.chosenOptions so the next filter starts empty.
		case 11: {
			System.out.println("刷新+2");
			List<DocItem> alls;
			alls = (List<DocItem>) param[1];
			
				if (alls == null) {
					alls = new ArrayList<DocItem>();
				}
			
			
			if (alls.size() >= mPagesize) {
				mHasMore = true;
			} else {
				mHasMore = false;
			}
			mDocItemArrayAdapter.refresh(alls);
			if("aa".equals(flagtoflesh)){
				try{
					mDialog.dismiss();
				}catch (Exception e) {
					mDialog=null;
				}
			
		}
			// 清空上一次存储的动态按钮
			EmpApplication.sCruuentUrlbuttons = null;
			// 清空上一次存储的按钮
			EmpApplication.sCruuentButtons = null;
			// 清空上一次存储的过滤字段
			FilterActivity.chosenOptions=new ArrayList<>();
			sNowpage = 1;
			break;
		}
		// Result of doRetrieve or doRetrieveNow: the list is replaced and paging restarts at page
		// 1.
		case 4: {
			System.out.println("刷新+2");
			List<DocItem> alls;
			alls = (List<DocItem>) param[1];
			if (alls == null) {
				alls = new ArrayList<DocItem>();
			}
			if (alls.size() >= mPagesize) {
				mHasMore = true;
			} else {
				mHasMore = false;
			}
			mDocItemArrayAdapter.refresh(alls);
			
			EmpApplication.sCruuentUrlbuttons = null;
			// 清空上一次存储的按钮
			EmpApplication.sCruuentButtons = null;
			sNowpage = 1;
			break;
		}
		// Result of doGetMore. A non-null batch is appended only once per load-more, guarded by
		// mIsMoreReturn, and sNowpage is advanced. A null batch means no more pages and shows the
		// last-page toast. onLoad runs in both cases to stop the footer spinner.
		case 5: {
			List<DocItem> moreDocItem;
			moreDocItem = (List<DocItem>) param[1];
			if (moreDocItem != null) {
				if (moreDocItem.size() >= mPagesize) {
					mHasMore = true;
				} else {
					mHasMore = false;
				}
				// 加载更多
				if (!mIsMoreReturn) {
					System.out.println("刷新+1");
					mDocItemArrayAdapter.addNewData(moreDocItem);
					sNowpage++;
				}
				mIsMoreReturn = true;
			} else {
				// 没有更多了，toast没有更多内容了
				mHasMore = false;
				toastNoMoreDocs();
			}
			onLoad();
			break;
		}
		// Failure result: a toast is shown and mDialog is dismissed under the same flag check as
		// case 11.
		case 0:
			// 数据返回失败

			Toast.makeText(getApplicationContext(), "获取数据失败",
					Toast.LENGTH_LONG).show();
			
			if("aa".equals(flagtoflesh)){
				try{
					mDialog.dismiss();
				}catch (Exception e) {
					mDialog=null;
				}
			
		}
			break;
		}
	}

	/**
	 * Stops both the header and the footer indicators, then stamps the current time on the header
	 * in the pattern "yyyy年MM月dd日  HH:mm", using the default locale.
	 */
	private void onLoad() {
		mEkpList.stopRefresh();
		mEkpList.stopLoadMore();
		// 刷新时间问题
		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日  HH:mm");
		// 获取日期
		String date = format.format(new Date());
		// 更新时间
		mEkpList.setRefreshTime(date);
	}

	@Override
	public void onRefresh() {
		// Runs on mHandler, so onLoad executes on the thread that created the handler in onCreate,
		// 3000 ms after the pull.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 3000);
	}
	
	@Override
	public void onLoadMore() {
		// After 3 seconds, if more data may exist, this clears mIsMoreReturn so that the next
		// type-5 result is appended. It posts no request itself, and the footer keeps spinning
		// until that result calls onLoad. Otherwise it shows the last-page toast and stops the
		// indicators.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mHasMore == true) {
					mIsMoreReturn = false;
				} else {
					// 没有更多数据时进来
					toastNoMoreDocs();
					onLoad();
				}
			}
		}, 3000);
	}

	
	
	
		// 根据当前存储的按钮设置底部按钮及其点击事件
		private void newbutton() {
			// Merges the static button lists, fixed buttons first and then the URL-driven ones,
			// into one list. Only the first four entries get a slot on screen.
			List<ButtonsItem> myAllButtons=new ArrayList<ButtonsItem>();
			Button buttons01 = (Button)findViewById(R.id.buttons01_search);
			Button buttons02 = (Button)findViewById(R.id.buttons02_search);
			Button buttons03 = (Button)findViewById(R.id.buttons03_search);
			Button buttons04 = (Button)findViewById(R.id.buttons04_search);
			if(EmpApplication.sCruuentButtons!=null){
				System.out.println(EmpApplication.sCruuentButtons+"/////////////EkpApplication.sCruuentButtons");
				for (int i=0;i<EmpApplication.sCruuentButtons.size();i++){
					ButtonsItem buttonsitem01=EmpApplication.sCruuentButtons.get(i);
					myAllButtons.add(buttonsitem01);
				}
			}
			if(EmpApplication.sCruuentUrlbuttons!=null){
				System.out.println(EmpApplication.sCruuentUrlbuttons+"////////s/////EkpApplication.sCruuentUrlbuttons");
				for (int i=0;i<EmpApplication.sCruuentUrlbuttons.size();i++){
					ButtonsItem buttonsitem02=EmpApplication.sCruuentUrlbuttons.get(i);
					myAllButtons.add(buttonsitem02);
				}
			}
				System.out.println(myAllButtons+"/////////////myAllButtons"+myAllButtons.size()+"...>>>>>>>>>>>"+myAllButtons.size());
			
			
			// No buttons hides the whole bottom bar. Counts 1 to 4 show that many slots and hide
			// the rest; with more than four no visibility branch runs and the slots keep their
			// layout state.
			if(myAllButtons.size()==0){
				frameLayout05.setVisibility(View.GONE);
			}
			
			if(myAllButtons.size()==1){
				buttons01.setVisibility(View.VISIBLE);
				buttons02.setVisibility(View.INVISIBLE);
				buttons03.setVisibility(View.INVISIBLE);
				buttons04.setVisibility(View.INVISIBLE);
				
			}else if(myAllButtons.size()==2){
				buttons01.setVisibility(View.VISIBLE);
				buttons02.setVisibility(View.VISIBLE);
				buttons03.setVisibility(View.INVISIBLE);
				buttons04.setVisibility(View.INVISIBLE);
			}else if(myAllButtons.size()==3){
				buttons01.setVisibility(View.VISIBLE);
				buttons02.setVisibility(View.VISIBLE);
				buttons03.setVisibility(View.VISIBLE);
				buttons04.setVisibility(View.INVISIBLE);
			}else if(myAllButtons.size()==4){
				buttons01.setVisibility(View.VISIBLE);
				buttons02.setVisibility(View.VISIBLE);
				buttons03.setVisibility(View.VISIBLE);
				buttons04.setVisibility(View.VISIBLE);
			}
			
			// First slot: "doc" opens the URL in DocActivity, "list" opens a new ListTabActivity
			// after clearing the static buttons, "filter" opens FilterActivity, and "search" does
			// nothing.
			if(myAllButtons.size()>=1){
				ButtonsItem buttonsitem1=myAllButtons.get(0);
				final String icon=buttonsitem1.getButtonsIcon();
				final String name=buttonsitem1.getButtonsName();
				buttons01.setText(name);
				final String type=buttonsitem1.getButtonsType();
				final String url=buttonsitem1.getButtonsUrl();
				System.out.println("..../////"+icon+"////"+name+"////"+type+"////"+url);
				
				buttons01.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(type.equals("doc")){
							Intent intent = new Intent(SearchActivity.this, DocActivity.class);
							intent.putExtra("docUrl", url);
							intent.putExtra("btnBackText", "退出"+name);
							intent.putExtra("title", name);
							startActivity(intent);
						}else if(type.equals("list")){
							Intent intent = new Intent(SearchActivity.this, ListTabActivity.class);
							intent.putExtra("listTabUrl",url);	
							// 清空上一次存储的按钮
							EmpApplication.sCruuentButtons=null;
							// 清空上一次存储的动态按钮
							EmpApplication.sCruuentUrlbuttons=null;
							intent.putExtra("btnBackText", strTitle);
							intent.putExtra("title", name);
							startActivity(intent);
						}else if(type.equals("search")){
						}else if(type.equals("filter")){
							Intent intent = new Intent();
							intent.setClass(SearchActivity.this, FilterActivity.class);
							intent.putExtra("filterurl", url);
							startActivity(intent);
						}
						
					}
				});
			}
			// Second slot: unlike the first, a "list" button reloads this screen's own list
			// through doRetrieveNow and retitles it, rather than opening a new activity.
			if(myAllButtons.size()>=2){
				ButtonsItem buttonsitem1=myAllButtons.get(1);
				final String icon=buttonsitem1.getButtonsIcon();
				final String name=buttonsitem1.getButtonsName();
				buttons02.setText(name);
				final String type=buttonsitem1.getButtonsType();
				final String url=buttonsitem1.getButtonsUrl();
				System.out.println("..../////"+icon+"////"+name+"////"+type+"////"+url);
				
				buttons02.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(type.equals("doc")){
							Intent intent = new Intent(SearchActivity.this, DocActivity.class);
							intent.putExtra("docUrl", url);
							intent.putExtra("btnBackText", "退出"+name);
							intent.putExtra("title", name);
							startActivity(intent);
						}else if(type.equals("list")){
							flagtoflesh="aa";
							mTxtTitle.setText(name);
							doRetrieveNow(url);		
							mBtngOne.setSelected(false);
							mBtngTwo.setSelected(false);
							mBtngThree.setSelected(false);
							mBtngFour.setSelected(false);
						}else if(type.equals("search")){
						}else if(type.equals("filter")){
							Intent intent = new Intent();
							intent.setClass(SearchActivity.this, FilterActivity.class);
							intent.putExtra("filterurl", url);
							startActivity(intent);
						}
						
					}
				});
			}
			// Third slot behaves like the second, except that "filter" buttons do nothing here.
			if(myAllButtons.size()>=3){
				ButtonsItem buttonsitem1=myAllButtons.get(2);
				final String icon=buttonsitem1.getButtonsIcon();
				final String name=buttonsitem1.getButtonsName();
				buttons03.setText(name);
				final String type=buttonsitem1.getButtonsType();
				final String url=buttonsitem1.getButtonsUrl();
				System.out.println("..../////"+icon+"////"+name+"////"+type+"////"+url);
				
				buttons03.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(type.equals("doc")){
							Intent intent = new Intent(SearchActivity.this, DocActivity.class);
							intent.putExtra("docUrl", url);
							intent.putExtra("btnBackText", "退出"+name);
							intent.putExtra("title", name);
							startActivity(intent);
						}else if(type.equals("list")){
							flagtoflesh="aa";
							mTxtTitle.setText(name);
							doRetrieveNow(url);		
							mBtngOne.setSelected(false);
							mBtngTwo.setSelected(false);
							mBtngThree.setSelected(false);
							mBtngFour.setSelected(false);
						}else if(type.equals("search")){
						}else if(type.equals("filter")){
						}
						
					}
				});
			}
			// Fourth slot is identical to the third.
			if(myAllButtons.size()>=4){
				ButtonsItem buttonsitem1=myAllButtons.get(3);
				final String icon=buttonsitem1.getButtonsIcon();
				final String name=buttonsitem1.getButtonsName();
				buttons04.setText(name);
				final String type=buttonsitem1.getButtonsType();
				final String url=buttonsitem1.getButtonsUrl();
				System.out.println("..../////"+icon+"////"+name+"////"+type+"////"+url);
				
				buttons04.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(type.equals("doc")){
							Intent intent = new Intent(SearchActivity.this, DocActivity.class);
							intent.putExtra("docUrl", url);
							intent.putExtra("btnBackText", "退出"+name);
							intent.putExtra("title", name);
							startActivity(intent);
						}else if(type.equals("list")){
							flagtoflesh="aa";
							mTxtTitle.setText(name);
							doRetrieveNow(url);		
							mBtngOne.setSelected(false);
							mBtngTwo.setSelected(false);
							mBtngThree.setSelected(false);
							mBtngFour.setSelected(false);
						}else if(type.equals("search")){
						}else if(type.equals("filter")){
						}
						
					}
				});
			}
			
		}
	
	
	/**
	 * Any key makes the list visible. Enter and D-pad center are consumed on both down and up, but
	 * the search runs only on ACTION_UP, so one press searches once. Other keys return false so
	 * the EditText still receives typing.
	 */
	private View.OnKeyListener searchKeyHandler = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			mEkpList.setVisibility(View.VISIBLE);
			if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
					|| keyCode == KeyEvent.KEYCODE_ENTER) {
				if (event.getAction() == KeyEvent.ACTION_UP) {
					String searchdata = search_EditText.getText().toString();
					mBtnBack.setText("返回");
					mTxtTitle.setText("搜索"+searchdata);
					System.out.println(searchdata+"<<<<<<<<<<<<<<<searchdata》》》》》》》》》》》》》》》》。。");
					doSearch(searchdata,modelName);	
				}
				return true;
			}
			return false;
		}
	};

	/**
	 * Inside the agency group, back steps through the group's history; otherwise the activity
	 * simply finishes.
	 */
	private View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(agency.equals("AgencySearch")){
			AgencySearch.group.back();
			}else{
				finish();
			}
		}
	};

	/**
	 * Same search path as the Enter key: the current text is read, the list shown, the title
	 * updated, and doSearch called with the stored modelName.
	 */
	private View.OnClickListener searchlistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String searchdata = search_EditText.getText().toString();
			mEkpList.setVisibility(View.VISIBLE);
			mBtnBack.setText("返回");
			mTxtTitle.setText("搜索"+searchdata);
			System.out.println(searchdata+"<<<<<<<<<<<<<<<searchdata》》》》》》》》》》》》》》》》。。");
			doSearch(searchdata,modelName);
		}
	};
	

	/**
	 * Opens createurl in DocActivity, with the current title cut to 8 characters as the
	 * back-button text.
	 */
	class NewButtonListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent it = new Intent(SearchActivity.this, DocActivity.class);
			it.putExtra("btnBackText", TextHelper.omitString(mTxtTitle.getText().toString(), 8));
			it.putExtra("docUrl", NetUtil.getEkpUrl(createurl));
			it.putExtra("title", "新建");
			startActivityForResult(it, REQUEST_CODE_LAUNCH_ACTIVITY);
		}
	}
	
	
	

	
		
	/**
	 * The dialog is built on the parent activity when this one is embedded in a parent, otherwise
	 * on itself. It cannot be cancelled with back, so OK is the only way out: it logs out and
	 * resets the flag when relogin is "yes", and otherwise just closes.
	 */
	public void showMessageDialog(String meg) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(
				getParent() == null ? this : getParent());
		dialog.setTitle("提示");
		dialog.setMessage(meg);
		dialog.setCancelable(false);
		
			dialog.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (EmpApplication.relogin == "yes") {
								_logout();
								EmpApplication.relogin="no";
							} else {
								dialog.dismiss();
							}
						}
					});

		dialog.create().show();
	}

}
