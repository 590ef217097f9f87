/*
 * Shows a pull-to-refresh list of document items returned by a filter, search or list request, and
 * lets the user open an item or load further pages. Requests go out as numbered Task objects
 * through MainService.newTask, and refresh handles results keyed by the same numbers: 4 replaces
 * the list with page one, 5 appends the next page, 11 and 12 replace it with filter or search
 * results, and 0 reports a failure. The filter request is sent from onCreate or onStart when
 * FilterActivity.checktofilter is set, and the flag is cleared before sending. Paging state lives
 * in the static sNowpage together with mHasMore and mIsMoreReturn, while flagtoflesh records
 * whether a progress dialog is waiting to be dismissed. After list or search results, newbutton
 * reads the button lists held in EmpApplication and acts on up to four of them.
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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

public class FilterResultActvity extends BaseActivity implements XListView.IXListViewListener {

	private static final String mTag = "ListActivity";

	/* Preference key: refresh the list by shaking */
	private static final String P_KEY_USE_SHAKE = "use_shake";

	/**
	 * Read from preferences in the constructor; it is static, so the reading made by the last
	 * constructed instance is what registerShakeListener sees.
	 */
	private static boolean useShake = false;

	private DocItemArrayAdapter mDocItemArrayAdapter;

	/**
	 * Record last selected position
	 */
	private int sLastPosition = 0;
	private static int sStartIndex = 1;

	/**
	 * Ekp List Url
	 */
	private static String listTabUrl;

	private Button btnnew;
	/**
	 * Shaker for shaking and refreshing
	 */
	private ShakeListener mShaker = null;

	private TextView mTxtTitle;

	private ProgressDialog mDialog = null;
	private String strTitle;

	private Button mBtnBack;

	/**
	 * Last page number shown. Each full load (results 4, 11 and 12) resets it to 1, and it only
	 * grows when a result-5 page is appended, so doGetMore asks for sNowpage + 1.
	 */
	private static int sNowpage = 1;

	/**
	 * Rows per page, taken from the list_rowsize preference or set to 10; also the threshold that
	 * decides mHasMore.
	 */
	private int mPagesize;

	private XListView mEkpList;

	/**
	 * False while a load-more request is outstanding; the first result-5 reply appends and sets it
	 * true, so a repeated delivery is not appended twice.
	 */
	private boolean mIsMoreReturn;

	/**
	 * True when the last page held at least mPagesize rows; onLoadMore only requests another page
	 * while it holds.
	 */
	private boolean mHasMore;

	private Handler mHandler;

	private Button mBtngOne;

	private Button mBtngTwo;

	private Button mBtngThree;

	private Button mBtngFour;
	private FrameLayout frameLayout05;
	private ProgressBar Loading;
	/**
	 * aa means a progress dialog was shown and the result handlers should dismiss it; bb marks
	 * pull-to-refresh or load-more, where no dialog is dismissed.
	 */
	private String flagtoflesh = "aa";

	private View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * Reads the shake preference from the application-wide preferences at construction, before
	 * onCreate runs.
	 */
	public FilterResultActvity() {
		useShake = EmpApplication.sPref.getBoolean(P_KEY_USE_SHAKE, false);
		if (useShake) {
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
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listtabmain);

		View title = findViewById(R.id.title_left);
		mBtnBack = (Button) title.findViewById(R.id.btnBack);
		mBtngOne = (Button) findViewById(R.id.bt_group_one);
		mBtngTwo = (Button) findViewById(R.id.bt_group_two);
		mBtngThree = (Button) findViewById(R.id.bt_group_three);
		mBtngFour = (Button) findViewById(R.id.bt_group_four);
		Loading = (ProgressBar) findViewById(R.id.loadging);
		System.out.println("//////////" + mPagesize + "///////////");

		mBtnBack.setTextSize(12);

		frameLayout05 = (FrameLayout) findViewById(R.id.FrameLayout05);

		FrameLayout flMsgTitle = (FrameLayout) findViewById(R.id.msg_title);

		// An empty or missing list_rowsize preference falls back to 10 rows; a non-numeric value
		// makes parseInt throw NumberFormatException.
		if (TextUtils.isEmpty(EmpApplication.sPref.getString(
				"list_rowsize", ""))) {

			mPagesize = 10;
		} else {
			mPagesize = Integer.parseInt(EmpApplication.sPref.getString(
					"list_rowsize", ""));
		}

		mBtnBack.setOnClickListener(backListener);

		mTxtTitle = (TextView) title.findViewById(R.id.textView);
		mTxtTitle.setTextSize(18);

		Intent intent = this.getIntent();
		strTitle = intent.getStringExtra("title");
		listTabUrl = intent.getStringExtra("listTabUrl");
		createurl = intent.getStringExtra("createurl");
		// Without a listTabUrl extra the list falls back to a fixed default address.
		if (TextUtils.isEmpty(listTabUrl)) {
			listTabUrl = "http://server.example";
		}
		String btnBackText = intent.getStringExtra("btnBackText");
		mBtnBack.setText(btnBackText);
		setActivityTitle(strTitle);

		mEkpList = (XListView) findViewById(R.id.ekp_list);
		// Enables the footer load-more gesture; with this activity registered as listener, pulls
		// reach onRefresh and onLoadMore.
		mEkpList.setPullLoadEnable(true);
		mDocItemArrayAdapter = new DocItemArrayAdapter(this);
		mEkpList.setAdapter(mDocItemArrayAdapter);
		mEkpList.setXListViewListener(this);
		mHandler = new Handler();
		registerOnClickListener(mEkpList);
		manageUpdateChecks();
		Log.i("CheckActivity", "CheckActivity------->ListTabActivity Created ");
		// For a pending filter the flag is reset before doFilter, so onStart, which runs right
		// after onCreate, does not send a second request; the message title bar is also hidden and
		// the back button relabelled.
		if (FilterActivity.checktofilter == "yes") {
			mBtnBack.setText("筛选");
			FilterActivity.checktofilter = "no";

			flMsgTitle.setVisibility(View.GONE);
			flagtoflesh = "aa";
			showProgressDialog();
			doFilter();
		} else {
			String checktofilter = FilterActivity.checktofilter;
		}

		System.out.println(listTabUrl + "listTabUrllistTabUrllistTabUrl");

	}

	@Override
	public void init() {

	}

	protected void registerOnClickListener(ListView listView) {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The position counts the XListView header row, which is why getContextItemDoc
				// shifts it by one.
				DocItem docItem = getContextItemDoc(position);
				// header and footer rows carry no document
				if (docItem == null) {
					return;
				}
				String dtype = docItem.getType();
				Intent it;
				System.out.println(dtype + "click》》》》》》》》》》》click");

				// An item with no type is a document and opens in DocActivity; type list opens a
				// nested ListTabActivity; any other type is ignored.
				if (dtype == null) {

					mDocItemArrayAdapter.refresh();
					DocItem dt = (DocItem) parent
							.getItemAtPosition(position);
					if (!TextUtils.isEmpty(dt.getUrl())) {
						it = new Intent(FilterResultActvity.this, DocActivity.class);

						// Each opened URL is appended to the application-wide flagUrl list before
						// the launch.
						EmpApplication.flagUrl.add(dt.getUrl());
						System.out.println(dt.getUrl()
								+ "++++++++++++++++++++++++++++++++++++++++++++++");
						it.putExtra("btnBackText",
								TextHelper.omitString("筛选结果", 8));
						it.putExtra("docUrl",
								NetUtil.getEkpUrl(dt.getUrl()));
						it.putExtra("title", TextHelper.omitString(dt.getSubject(), 16));
						startActivityForResult(it, REQUEST_CODE_LAUNCH_ACTIVITY);
					}

				} else if (dtype.equals("list")) {

					mDocItemArrayAdapter.refresh();
					DocItem dt = (DocItem) parent
							.getItemAtPosition(position);
					if (!TextUtils.isEmpty(dt.getUrl())) {
						it = new Intent(FilterResultActvity.this,
								ListTabActivity.class);

						EmpApplication.flagUrl.add(dt.getUrl());
						System.out.println(dt.getUrl()
								+ "++++++++++++++++++++++++++++++++++++++++++++++");
						it.putExtra("btnBackText",
								TextHelper.omitString("筛选结果", 8));
						it.putExtra("listTabUrl",
								dt.getUrl());
						it.putExtra("title",
								TextHelper.omitString(dt.getSubject(), 16));
						EmpApplication.sCruuentButtons = null;
						EmpApplication.sCruuentUrlbuttons = null;
						startActivityForResult(it, REQUEST_CODE_LAUNCH_ACTIVITY);
					}

				}
			}
		});
	}

	/**
	 * Maps a list-view position to an adapter index by subtracting the header row. Position 1
	 * gives index 0, while position 0 (the header) or any index at or past getCount() returns
	 * null.
	 */
	protected DocItem getContextItemDoc(int position) {
		position = position - 1;
		DocItem item = null;
		if (position < 0 || position >= mDocItemArrayAdapter.getCount()) {
			return null;
		}
		item = (DocItem) mDocItemArrayAdapter.getItem(position);
		if (item == null) {
			return null;
		}
		return item;
	}

	protected void manageUpdateChecks() {

	}

	/**
	 * Locks the screen to portrait when force_screen_orientation_portrait is true, and otherwise
	 * hands orientation back to the system.
	 */
	protected void  keepOrientationPortrait() {
		boolean isOrientationPortrait = mPreferences.getBoolean(
				"force_screen_orientation_portrait", false);
		if (isOrientationPortrait) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
	}

	private void toastNoMoreDocs() {
		Toast.makeText(getApplicationContext(), "当前已经是最后一页", Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onResume() {
		Log.d(mTag, "onResume.");
		// Restores the first visible row saved in onPause; 0 is skipped because the list already
		// starts there.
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
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onPause() {
		Log.d(mTag, "onPause.");
		if (mShaker != null) {
			mShaker.pause();
		}

		super.onPause();
		// Saved after super.onPause so that onResume can scroll back to the same row.
		sLastPosition = mEkpList.getFirstVisiblePosition();
		Log.i("CheckActivity", "CheckActivity------->ListTabActivity Paused ");
	}

	@Override
	protected void onRestart() {
		Log.d(mTag, "onRestart.");
		super.onRestart();
		Log.i("CheckActivity",
				"CheckActivity------->ListTabActivity Restarted ");
	}

	@Override
	protected void onStart() {
		// Runs the filter when returning from FilterActivity with the flag set; clearing the flag
		// first keeps later onStart calls from repeating the request.
		if (FilterActivity.checktofilter == "yes") {
			FilterActivity.checktofilter = "no";
			flagtoflesh = "aa";
			showProgressDialog();
			doFilter();
			Toast.makeText(this, "YES TO FILTER BOY", Toast.LENGTH_LONG).show();
		}
		Log.d(mTag, "onStart.");

		super.onStart();
		Log.i("CheckActivity", "CheckActivity------->ListTabActivity Started ");

	}

	/**
	 * Sends task 11 carrying only the activity name; case 11 in refresh expects a DocInfo as its
	 * second parameter.
	 */
	public void doFilter() {
		Log.d(mTag, "DOING Filter.");
		HashMap<String, String> hm = new HashMap<String, String>();

		hm.put("activityName", "FilterResultActvity");

		Task ts = new Task(11, hm);
		MainService.newTask(ts);
	}

	/**
	 * Task 12 carries the search text; case 12 in refresh replaces the list with the returned
	 * items.
	 */
	public void doSearch(String searchdata) {
		Log.d(mTag, "DOING Search.");
		HashMap<String, String> hm = new HashMap<String, String>();

		hm.put("searchdata", searchdata);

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
	 * 跳转到顶部要执行的操作
	 */
	public void goTop() {
		// Position 1 is the first data row, just below the XListView header.
		Log.d(mTag, "goTop.");
		mEkpList.setSelection(1);
	}

	/**
	 * Sets the URL and defers the actual request through onRefresh, so it goes out after the
	 * 3-second delay.
	 */
	public void doRetrieve(String strUrl) {
		listTabUrl = strUrl;
		onRefresh();
	}

	/**
	 * Same request as doRetrieve, but sent at once for the given URL and always for page 1.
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
	 * Asks for the page after sNowpage with task 5; sNowpage itself only advances when the reply
	 * is appended.
	 */
	public void doGetMore() {
		Log.d(mTag, "Attempting getMore.");
		HashMap<String, String> hm = new HashMap<String, String>();

		hm.put("nowpage", String.valueOf(sNowpage + 1));
		hm.put("pagesize", String.valueOf(mPagesize));
		hm.put("listTabUrl", listTabUrl);
		hm.put("activityName", "ListTabActivity");

		Task ts = new Task(5, hm);
		MainService.newTask(ts);
	}

	/**
	 * Builds a ShakeListener only when useShake is set; a shake reloads page 1 via doRetrieve, and
	 * onResume and onPause resume and pause it.
	 */
	private void registerShakeListener() {
		if (useShake) {
			mShaker = new ShakeListener(this);
			mShaker.setOnShakeListener(new ShakeListener.OnShakeListener() {
				public void onShake() {
					Log.v(mTag, "onShake");
					doRetrieve();
				}
			});
		}
	}

	@Override
	public void refresh(Object... param) {

		// param[0] is the result code; param[1] holds the payload for codes 4, 5, 11 and 12.
		int type = (Integer) param[0];
		switch (type) {
			case 0: {
				showMessageDialog("获取数据失败");
				break;
			}
			case 5: {

				// A non-null page sets mHasMore by its size: with mPagesize 10, a page of 10
				// leaves more to load, and a page of 7 ends paging. A null page ends paging and
				// shows the last-page toast.
				List<DocItem> moreDocItem = (List<DocItem>) param[1];
				if (moreDocItem != null) {
					if (moreDocItem.size() >= mPagesize) {
						mHasMore = true;
					} else {
						mHasMore = false;
					}
					// Appends and advances sNowpage only for the first reply to the current
					// load-more request.
					if (!mIsMoreReturn) {
						System.out.println("刷新+1");
						mDocItemArrayAdapter.addNewData(moreDocItem);
						sNowpage++;
					}
					mIsMoreReturn = true;
				} else {
					mHasMore = false;
					toastNoMoreDocs();
				}
				// Stops both the header and footer animations whatever the outcome.
				onLoad();
				break;
			}
			case 4: {

				System.out.println("刷新+2");

				List<DocItem> alls = (List<DocItem>) param[1];
				// A null list is treated as empty, which leaves mHasMore false and clears the
				// adapter.
				if (alls == null) {
					alls = new ArrayList<DocItem>();
				}

				if (alls.size() >= mPagesize) {
					mHasMore = true;
				} else {
					mHasMore = false;
				}
				mDocItemArrayAdapter.refresh(alls);

				// Dismisses the progress dialog only for dialog-backed loads; if mDialog is
				// already null, the catch just keeps it null.
				if ("aa".equals(flagtoflesh)) {
					try {
						mDialog.dismiss();
					} catch (Exception e) {
						mDialog = null;
					}
				} else if ("bb".equals(flagtoflesh)) {
				}
				// Acts on any buttons the load left in EmpApplication, then clears them so they
				// are handled once.
				newbutton();
				EmpApplication.sCruuentUrlbuttons = null;
				EmpApplication.sCruuentButtons = null;

				// A full reload restarts paging from page 1.
				sNowpage = 1;
				break;
			}
			case 11: {
				System.out.println("刷新+2");

				DocInfo allthing = (DocInfo) param[1];
				List<DocItem> alls = allthing.getDocs();
				System.out.println(alls + ">>>>alls<<<<");
				String msg = allthing.getMessage();
				String relogin = allthing.getRelogin();
				System.out.println(relogin + ">>>relogin<<<<,");
				// A relogin value of true sets EmpApplication.relogin to yes, so the OK button of
				// the message dialog calls _logout instead of just closing.
				if (!TextUtils.isEmpty(relogin) && relogin.equals("true")) {
					System.out.println(relogin + ">>>relogin<<<<,");
					EmpApplication.relogin = "yes";
				} else {
					EmpApplication.relogin = "no";
				}
				// Without documents, the server message or a generic failure text is shown and the
				// list is emptied.
				if (alls == null) {
					if (msg != null) {
						showMessageDialog(msg);
					} else {
						showMessageDialog("获取数据失败");
					}
					alls = new ArrayList<DocItem>();
				}

				mDocItemArrayAdapter.refresh(alls);

				if ("aa".equals(flagtoflesh)) {
					try {
						mDialog.dismiss();
					} catch (Exception e) {
						mDialog = null;
					}
				} else if ("bb".equals(flagtoflesh)) {
				}
				EmpApplication.sCruuentUrlbuttons = null;
				EmpApplication.sCruuentButtons = null;
				// Clears the chosen filter options once results arrive; this case leaves mHasMore
				// unchanged and does not call newbutton.
				FilterActivity.chosenOptions = new ArrayList<>();

				sNowpage = 1;
				break;
			}

			case 12: {
				System.out.println("刷新+2");
				// Any exception while casting or applying the result is printed, and the dialog is
				// still dismissed below.
				try {
					List<DocItem> alls = (List<DocItem>) param[1];
					if (alls == null) {
						alls = new ArrayList<DocItem>();
					}

					if (alls != null) {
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
				if ("aa".equals(flagtoflesh)) {
					try {
						mDialog.dismiss();
					} catch (Exception e) {
						mDialog = null;
					}
				} else if ("bb".equals(flagtoflesh)) {
				}
				newbutton();
				EmpApplication.sCruuentUrlbuttons = null;
				EmpApplication.sCruuentButtons = null;

				sNowpage = 1;
				break;
			}

			default: {

				break;
			}
		}

	}

	private void onLoad() {
		// Stops both pull animations and stamps the header with the current time in the pattern
		// below.
		mEkpList.stopRefresh();
		mEkpList.stopLoadMore();
		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日  HH:mm");
		String date = format.format(new Date());
		mEkpList.setRefreshTime(date);
	}

	/**
	 * 刷新
	 */
	@Override
	public void onRefresh() {
		// After a 3-second delay, marks the load as dialog-free, requests page 1 and stops the
		// header animation at once rather than waiting for the reply.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				flagtoflesh = "bb";
				doRetrieve();
				onLoad();

			}
		}, 3000);
	}

	/**
	 * 加载更多
	 */
	@Override
	public void onLoadMore() {
		// After 3 seconds, requests the next page only while mHasMore holds; otherwise shows the
		// last-page toast and stops the footer. On success, onLoad runs when case 5 is handled.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				flagtoflesh = "bb";
				// 当前是否还有更多数据
				if (mHasMore) {
					mIsMoreReturn = false;
					doGetMore();

				} else {
					toastNoMoreDocs();
					onLoad();

				}
			}
		}, 3000);
	}

	private void showProgressDialog() {

		// Sets flagtoflesh to aa and shows at most one dialog at a time. The dismiss listener
		// nulls mDialog so the next call builds a fresh one, and the dialog can be cancelled with
		// back but not by touching outside it.
		flagtoflesh = "aa";
		if (mDialog == null) {
			mDialog = new ProgressDialog(this);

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

	private void newbutton() {
		// Collects sCruuentButtons, then sCruuentUrlbuttons, into one ordered list; either source
		// may be null.
		List<ButtonsItem> myAllButtons = new ArrayList<ButtonsItem>();
		if (EmpApplication.sCruuentButtons != null) {
			System.out
					.println(EmpApplication.sCruuentButtons
							+ "/////////////EkpApplication.sCruuentButtons");
			for (int i = 0; i < EmpApplication.sCruuentButtons.size(); i++) {
				ButtonsItem buttonsitem01 = EmpApplication.sCruuentButtons
						.get(i);
				myAllButtons.add(buttonsitem01);
			}
		}
		if (EmpApplication.sCruuentUrlbuttons != null) {
			System.out.println(EmpApplication.sCruuentUrlbuttons
					+ "////////s/////EkpApplication.sCruuentUrlbuttons");
			for (int i = 0; i < EmpApplication.sCruuentUrlbuttons.size(); i++) {
				ButtonsItem buttonsitem02 = EmpApplication.sCruuentUrlbuttons
						.get(i);
				myAllButtons.add(buttonsitem02);
			}
		}

		System.out.println(myAllButtons + "/////////////myAllButtons"
				+ myAllButtons.size() + "...>>>>>>>>>>>"
				+ myAllButtons.size());

		// The first button opens its target as a new screen: doc in DocActivity with an exit
		// label, list in a new ListTabActivity and filter in FilterActivity; search does nothing.
		if (myAllButtons.size() >= 1) {
			ButtonsItem buttonsitem1 = myAllButtons.get(0);
			String icon = buttonsitem1.getButtonsIcon();
			String name = buttonsitem1.getButtonsName();
			String type = buttonsitem1.getButtonsType();
			String url = buttonsitem1.getButtonsUrl();
			System.out.println("..../////" + icon + "////" + name + "////"
					+ type + "////" + url);

			if (type.equals("doc")) {

				Intent intent = new Intent(this, DocActivity.class);
				intent.putExtra("docUrl", url);
				intent.putExtra("btnBackText", "退出"
						+ name);
				intent.putExtra("title", name);
				startActivity(intent);

			} else if (type.equals("list")) {
				Intent intent = new Intent(this, ListTabActivity.class);
				intent.putExtra("listTabUrl", url);
				EmpApplication.sCruuentButtons = null;
				EmpApplication.sCruuentUrlbuttons = null;
				intent.putExtra("btnBackText", strTitle);
				intent.putExtra("title", name);
				startActivity(intent);

			} else if (type.equals("search")) {

			} else if (type.equals("filter")) {
				Intent intent = new Intent();
				intent.setClass(this, FilterActivity.class);
				intent.putExtra("filterurl", url);
				startActivity(intent);
			}

		}
		// From the second button on, a list type reloads this screen in place: dialog, new title,
		// an immediate page-1 request, and all four group buttons deselected. Each qualifying
		// button acts in turn, so several can fire from one result.
		if (myAllButtons.size() >= 2) {
			ButtonsItem buttonsitem1 = myAllButtons.get(1);
			String icon = buttonsitem1.getButtonsIcon();
			String name = buttonsitem1.getButtonsName();
			String type = buttonsitem1.getButtonsType();
			String url = buttonsitem1.getButtonsUrl();
			System.out.println("..../////" + icon + "////" + name + "////"
					+ type + "////" + url);
			if (type.equals("doc")) {

				Intent intent = new Intent(this, DocActivity.class);
				intent.putExtra("docUrl", url);
				intent.putExtra("btnBackText", "退出"
						+ name);
				intent.putExtra("title", name);
				startActivity(intent);

			} else if (type.equals("list")) {

				flagtoflesh = "aa";
				showProgressDialog();

				mTxtTitle.setText(name);
				doRetrieveNow(url);
				mBtngOne.setSelected(false);
				mBtngTwo.setSelected(false);
				mBtngThree.setSelected(false);
				mBtngFour.setSelected(false);

			} else if (type.equals("search")) {

			} else if (type.equals("filter")) {
				Intent intent = new Intent();
				intent.setClass(this, FilterActivity.class);
				intent.putExtra("filterurl", url);
				startActivity(intent);

			}

		}
		// For the third and fourth buttons a filter type does nothing.
		if (myAllButtons.size() >= 3) {
			ButtonsItem buttonsitem1 = myAllButtons.get(2);
			String icon = buttonsitem1.getButtonsIcon();
			String name = buttonsitem1.getButtonsName();
			String type = buttonsitem1.getButtonsType();
			String url = buttonsitem1.getButtonsUrl();
			System.out.println("..../////" + icon + "////" + name + "////"
					+ type + "////" + url);

			if (type.equals("doc")) {

				Intent intent = new Intent(this, DocActivity.class);
				intent.putExtra("docUrl", url);
				intent.putExtra("btnBackText", "退出"
						+ name);
				intent.putExtra("title", name);
				startActivity(intent);

			} else if (type.equals("list")) {

				flagtoflesh = "aa";
				showProgressDialog();
				mTxtTitle.setText(name);
				doRetrieveNow(url);
				mBtngOne.setSelected(false);
				mBtngTwo.setSelected(false);
				mBtngThree.setSelected(false);
				mBtngFour.setSelected(false);

			} else if (type.equals("search")) {

			} else if (type.equals("filter")) {

			}

		}
		if (myAllButtons.size() >= 4) {

			ButtonsItem buttonsitem1 = myAllButtons.get(3);
			String icon = buttonsitem1.getButtonsIcon();
			String name = buttonsitem1.getButtonsName();
			String type = buttonsitem1.getButtonsType();
			String url = buttonsitem1.getButtonsUrl();
			System.out.println("..../////" + icon + "////" + name + "////"
					+ type + "////" + url);

			if (type.equals("doc")) {

				Intent intent = new Intent(this, DocActivity.class);
				intent.putExtra("docUrl", url);
				intent.putExtra("btnBackText", "退出"
						+ name);
				intent.putExtra("title", name);
				startActivity(intent);

			} else if (type.equals("list")) {

				flagtoflesh = "aa";
				showProgressDialog();

				mTxtTitle.setText(name);
				doRetrieveNow(url);
				mBtngOne.setSelected(false);
				mBtngTwo.setSelected(false);
				mBtngThree.setSelected(false);
				mBtngFour.setSelected(false);

			} else if (type.equals("search")) {

			} else if (type.equals("filter")) {

			}

		}

	}

	public void showMessageDialog(String meg) {
		// Builds the dialog on the parent activity when this one is embedded, otherwise on itself.
		// It cannot be cancelled, and OK either calls _logout and clears the relogin marker or
		// just closes.
		AlertDialog.Builder dialog = new AlertDialog.Builder(getParent() == null ? this
				: getParent());
		dialog.setTitle("提示");
		dialog.setMessage(meg);
		dialog.setCancelable(false);
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (EmpApplication.relogin == "yes") {
					_logout();
					EmpApplication.relogin = "no";

				} else {
					dialog.dismiss();

				}
			}
		});
		dialog.create().show();
	}

	/**
	 * Address for a new document, taken from the createurl extra in onCreate and used by
	 * NewButtonListener.
	 */
	private String createurl;

	/**
	 * Opens DocActivity on createurl, titled for a new document, with the current title cut to 8
	 * characters as the back label.
	 */
	class NewButtonListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent it = new Intent(FilterResultActvity.this, DocActivity.class);
			it.putExtra("btnBackText",
					TextHelper.omitString(mTxtTitle.getText().toString(), 8));
			it.putExtra("docUrl",
					NetUtil.getEkpUrl(createurl));
			it.putExtra("title", "新建");
			startActivityForResult(it, REQUEST_CODE_LAUNCH_ACTIVITY);

		}
	}
}
