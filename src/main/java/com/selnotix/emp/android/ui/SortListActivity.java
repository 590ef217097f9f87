/*
 * Shows one level of a server-driven category list hosted by AgencySort.group, loading pages
 * through the MainService task queue and opening documents, sub-categories or action screens.
 * Creation posts task 13 for page 1. refresh() handles results keyed by the same numbers: 13 for a
 * first load (which also builds the header buttons), 14 for an appended page, 11 and 12 for
 * replacement lists, and 0 for failure. Pull-to-refresh and load-more from the XListView post
 * tasks again after a three-second delay. Static fields on EmpApplication carry an action-button
 * set from the tapping screen to the next SortListActivity, which reads and clears it in
 * newbutton().
 */
package com.selnotix.emp.android.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.hlidskialf.android.hardware.ShakeListener;
import com.selnotix.emp.android.app.EmpApplication;
import com.selnotix.emp.android.logic.MainService;
import com.selnotix.emp.android.logic.Task;
import com.selnotix.emp.android.model.ButtonsItem;
import com.selnotix.emp.android.model.DocInfo;
import com.selnotix.emp.android.model.DocItem;
import com.selnotix.emp.android.ui.base.BaseActivity;
import com.selnotix.emp.android.ui.module.SortItemArrayAdapter;
import com.selnotix.emp.android.util.NetUtil;
import com.selnotix.emp.android.util.TextHelper;
import com.markupartist.android.widget.XListView;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class SortListActivity extends BaseActivity implements
		XListView.IXListViewListener {
	private static final String mTag = "SortListActivity";
	/**
	 * First visible list row, saved in onPause and reapplied in onResume; 0 means nothing to
	 * restore, so a list left at its top is not touched.
	 */
	private int sLastPosition = 0;
	private SortItemArrayAdapter mDocItemArrayAdapter;
	private XListView mEkpList;
	private TextView mTxtTitle;
	private View mView;
	private Button mBtnBack;
	private ShakeListener mShaker = null;
	private ProgressDialog mDialog = null;

	private String listTabUrl;
	private static int sStartIndex = 1;
	/**
	 * Last page number merged into the adapter. Every full reload (cases 11, 12 and 13) resets it
	 * to 1, and it rises by one only when a load-more page is appended, so doGetMore asks for
	 * sNowpage + 1, e.g. page 3 after two pages are shown.
	 */
	private int sNowpage = 1;
	/**
	 * Static, so the value read by the most recently constructed instance applies to every
	 * instance.
	 */
	private static boolean useShake;
	private String createurl;

	private String strTitle;
	private Handler mHandler;
	/**
	 * True when the last page came back full (size at least mPagesize); onLoadMore checks it
	 * before asking for another page.
	 */
	private boolean mHasMore;
	/**
	 * Keeps one load-more result from being appended twice: onLoadMore clears it before doGetMore,
	 * and case 14 appends only while it is false, then sets it.
	 */
	private boolean mIsMoreReturn;
	/** 屏幕中的视图 **/
	private ViewFlipper mNewsBody;
	/**
	 * Rows requested per page, from the list_rowsize preference or 10; it is also the threshold
	 * for mHasMore.
	 */
	private int mPagesize;
	private ProgressBar Loading;
	private View BaseView;
	private LayoutInflater inflater;
	private TabHost tabHost;
	private LinearLayout viewContent;
	private View view0;
	private ScrollView mScrollDetail;
	private Button mBtngOne, mBtngTwo, mBtngThree, mBtngFour;
	private Button btnnew;
	private TabWidget tabWidget;
	private FrameLayout frameLayout05;
	private List<View> lt;
	Field mBottomLeftStrip;
	Field mBottomRightStrip;
	/**
	 * Records where the current reload started: "aa" after showProgressDialog, so cases 11 and 12
	 * dismiss mDialog; "bb" after a pull refresh or load-more, where no dialog is dismissed.
	 */
	private String flagtoflesh = "aa";

	/**
	 * Reads use_shake at construction; only registerShakeListener acts on it.
	 */
	public SortListActivity() {
		useShake = EmpApplication.sPref.getBoolean("use_shake", false);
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

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sorttabmain);
		View title = findViewById(R.id.title_left);
		mBtnBack = (Button) title.findViewById(R.id.btnBack);
		Loading = (ProgressBar) findViewById(R.id.loadging);
		System.out.println("//////////" + mPagesize + "///////////");
		mBtnBack.setTextSize(12);

		// A missing or empty preference falls back to 10. Any other value must parse as an int, or
		// Integer.parseInt throws NumberFormatException and creation fails.
		if (TextUtils.isEmpty(EmpApplication.sPref
				.getString("list_rowsize", ""))) {
			mPagesize = 10;
		} else {
			mPagesize = Integer.parseInt(EmpApplication.sPref.getString(
					"list_rowsize", ""));

		}
		mBtnBack.setOnClickListener(backListener);

		mTxtTitle = (TextView) title.findViewById(R.id.textView);
		mTxtTitle.setTextSize(18);
		Intent intent = getIntent();
		strTitle = intent.getStringExtra("title");
		listTabUrl = intent.getStringExtra("listTabUrl");

		System.out.println("" + createurl);

		// With no list URL in the intent, a fixed placeholder address is used so the task still
		// has a URL to send.
		if (TextUtils.isEmpty(listTabUrl)) {
			listTabUrl = "http://server.example";
		}

		intent.getStringExtra("btnBackText");

		mBtnBack.setText(strTitle);
		setActivityTitle(strTitle);
		mEkpList = (XListView) findViewById(R.id.sort_list);
		// Enabling the footer lets scrolling to the end trigger onLoadMore. The adapter and
		// listener are set before doRetrieveNow, so the adapter exists when refresh() receives the
		// result.
		mEkpList.setPullLoadEnable(true);
		mDocItemArrayAdapter = new SortItemArrayAdapter(this);
		mEkpList.setAdapter(mDocItemArrayAdapter);
		mEkpList.setXListViewListener(this);
		mHandler = new Handler();
		registerOnClickListener(mEkpList);
		manageUpdateChecks();
		Log.i("CheckActivity", "CheckActivity------->ListTabActivity Created ");

		// Starts the first page load (task 13) and shows the group's progress dialog; case 13
		// dismisses AgencySort.mDialog if one is open.
		doRetrieveNow(listTabUrl);
		AgencySort.group.showProgressDialog();
		System.out.println(listTabUrl + "listTabUrllistTabUrllistTabUrl");

	}

	/**
	 * Handled ids return true; unmatched ids go to the base class, and its answer becomes the
	 * return value.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case OPTIONS_MENU_ID_LOGOUT:
			LoginActivity.flagtologin = null;
			this._logout();
			break;
		case OPTIONS_MENU_ID_PREFERENCES:
			// Preferences.
			Intent launchPreferencesIntent = new Intent().setClass(this,
					SettingActivity.class);
			launchPreferencesIntent.putExtra("check", "other");
			startActivity(launchPreferencesIntent);
			break;
		case OPTIONS_MENU_ID_ABOUT:
			Intent intent = new Intent().setClass(this, AboutActivity.class);
			startActivity(intent);
			break;
		case OPTIONS_MENU_ID_EXIT:
			this.exit();
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}
		return handled;

	}

	@Override
	public void init() {

	}

	/**
	 * Routes taps by the item's type. "doc" opens the document viewer and "cate" opens another
	 * SortListActivity for the sub-category. Both start through AgencySort.group's local activity
	 * manager and are swapped in with replaceView. Items with an empty URL are ignored, and other
	 * types do nothing.
	 */
	protected void registerOnClickListener(ListView listView) {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The adapter lookup shifts the position by one, while parent.getItemAtPosition
				// below uses the raw position; both refer to the same row.
				DocItem docItem = getContextItemDoc(position);
				String dtype = docItem.getType();
				System.out.println(dtype + "click》》》》》》》》》》》click");
				if (dtype.equals("doc")) {
					mDocItemArrayAdapter.refresh();
					DocItem dt = (DocItem) parent.getItemAtPosition(position);

					if (TextUtils.isEmpty(dt.getUrl())) {
						return;
					}

					Intent it = new Intent(SortListActivity.this,
							DocActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// Each opened URL is appended to the shared EmpApplication.flagUrl list.
					EmpApplication.flagUrl.add(dt.getUrl());
					System.out
							.println(dt.getUrl()
									+ "++++++++++++++++++++++++++++++++++++++++++++++");
					// The back text is this screen's title shortened with TextHelper.omitString at
					// limit 8; the new screen's title uses limit 16.
					it.putExtra("btnBackText", TextHelper
							.omitString(mTxtTitle.getText().toString(), 8));
					it.putExtra("docUrl", NetUtil.getEkpUrl(dt.getUrl()));
					it.putExtra("title",
							TextHelper.omitString(dt.getSubject(), 16));
					it.putExtra("agency", "AgencySort");
					Window w = AgencySort.group.getLocalActivityManager()
							.startActivity("DocActivity", it);
					final View decorView = w.getDecorView();
					AgencySort.group.replaceView(decorView);
				} else if (dtype.equals("cate")) {
					
					DocItem dt = (DocItem) parent.getItemAtPosition(position);

					if (TextUtils.isEmpty(dt.getUrl())) {
						return;
					}

					Intent it = new Intent(SortListActivity.this,
							SortListActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					
					// The item's own button set goes into EmpApplication.sCruuentUrlbuttons before
					// the child starts. The child's newbutton(), which runs after its first load,
					// reads that set and clears it.
					DocItem docItem2 = getContextItemDoc(position);
					docItem2.setFlagforcolor("b");
					EmpApplication.sCruuentUrlbuttons = docItem2.getButtons();
					System.out.println(docItem2.getButtons()
							+ ">>>>>>>>>>>>docItem2.getButtons()<<<<<<<<<<<<<<<<<<");
					EmpApplication.flagUrl.add(dt.getUrl());
					System.out.println(dt.getUrl() + "++++++++++++++++++++++++++++++++++++++++++++++");
					
					for(int i = 0;i<EmpApplication.flagUrl.size();i++){
						System.out.println(EmpApplication.flagUrl.get(i)+"++++++++++flag");	
					}
				
					it.putExtra("btnBackText",
							TextHelper.omitString(SortListActivity.this.mTxtTitle.getText().toString(), 8));
					it.putExtra("listTabUrl", dt.getUrl());
					it.putExtra("title",
							TextHelper.omitString(dt.getSubject(), 16));
					Window w = AgencySort.group.getLocalActivityManager()
							.startActivity("SortListActivity", it);
					final View decorView = w.getDecorView();
					AgencySort.group.replaceView(decorView);

				}

			}

		});

	}

	/**
	 * Maps a list position to an adapter item. List positions run one ahead of adapter indexes, so
	 * position 1 gives item 0. Position 0, a position at or past the adapter's count, or a null
	 * item gives null.
	 */
	protected DocItem getContextItemDoc(int position) {

		position--;

		if ((position < 0) || (position >= mDocItemArrayAdapter.getCount())) {

			return null;

		}

		DocItem docItem = (DocItem) mDocItemArrayAdapter.getItem(position);

		if (docItem == null) {

			return null;

		}
		return docItem;
	}

	protected void manageUpdateChecks() {

	}

	/**
	 * Shown when load-more finds no further page, either because mHasMore is false or because the
	 * result was null.
	 */
	private void toastNoMoreDocs() {
		Toast.makeText(getApplicationContext(), "当前已经是最后一页", Toast.LENGTH_LONG)
				.show();

	}

	@Override
	protected void onResume() {
		Log.d(mTag, "onResume.");
		// Reapplies the row saved by onPause; 0 is skipped.
		if (sLastPosition != 0) {
			mEkpList.setSelection(sLastPosition);
			System.out.println("jjjjjjjjjjj=====" + sLastPosition);
		}

		if (null != mShaker) {
			mShaker.resume();
		}

		super.onResume();

		Log.i("CheckActivity",
				"CheckActivity------->ListTabActivity Resumed ");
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
		if (null != mShaker) {
			mShaker.pause();
		}

		super.onPause();

		// Records the first visible row so onResume can scroll back to it.
		sLastPosition = mEkpList.getFirstVisiblePosition();
		Log.i("CheckActivity",
				"CheckActivity------->ListTabActivity Paused ");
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
		Log.d(mTag, "onStart.");
		super.onStart();
		Log.i("CheckActivity",
				"CheckActivity------->ListTabActivity Started ");
	}

	@Override
	protected void onStop() {
		Log.i("CheckActivity",
				"CheckActivity------->ListTabActivity Stoped ");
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
	 * Selects list position 1, which is adapter item 0 under the one-position offset used by
	 * getContextItemDoc.
	 */
	public void goTop() {
		Log.d(mTag, "goTop.");
		mEkpList.setSelection(1);
	}

	/**
	 * Switches to a new URL and goes through onRefresh, so the load starts after its three-second
	 * delay with the flag set to "bb".
	 */
	public void doRetrieve(String strUrl) {
		listTabUrl = strUrl;
		onRefresh();
	}

	/**
	 * Sends task 13 at once for page 1, with the page size, list URL and this activity's name as
	 * parameters; case 13 of refresh() handles the matching result.
	 */
	public void doRetrieveNow(String strUrl) {
		Log.d(mTag, "Attempting retrieve.");
		listTabUrl = strUrl;
		HashMap hm = new HashMap();
		hm.put("nowpage", "1");
		hm.put("pagesize", String.valueOf(mPagesize));
		hm.put("listTabUrl", listTabUrl);
		hm.put("activityName", "SortListActivity");
		Task ts = new Task(13, hm);
		MainService.newTask(ts);
	}

	/**
	 * Same request as doRetrieveNow, but for the current listTabUrl; pull refresh and shake use
	 * it.
	 */
	public void doRetrieve() {
		Log.d(mTag, "Attempting retrieve.");
		HashMap hm = new HashMap();
		hm.put("nowpage", "1");
		hm.put("pagesize", String.valueOf(mPagesize));
		hm.put("listTabUrl", listTabUrl);
		hm.put("activityName", "SortListActivity");
		Task ts = new Task(13, hm);
		MainService.newTask(ts);
	}

	/**
	 * Asks for the next page as task 14. With sNowpage 2 and mPagesize 10 it requests page 3 of 10
	 * rows. sNowpage advances only when case 14 appends the result.
	 */
	public void doGetMore() {
		Log.d(mTag, "Attempting getMore.");
		HashMap hm = new HashMap();
		hm.put("nowpage", String.valueOf(sNowpage + 1));
		hm.put("pagesize", String.valueOf(mPagesize));
		hm.put("listTabUrl", listTabUrl);
		hm.put("activityName", "SortListActivity");
		Task ts = new Task(14, hm);
		MainService.newTask(ts);
	}

	/**
	 * Creates the shake listener only when use_shake is on; a shake reloads page 1. onResume and
	 * onPause resume and pause it when it exists.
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

	/**
	 * param[0] holds a case number and param[1] the payload; an empty array or a non-Integer first
	 * element throws. Every list case sets mHasMore by whether the page was full: with mPagesize
	 * 10, 10 rows set it true and 7 rows set it false.
	 */
	public void refresh(Object... param) {
		int type = (Integer) param[0];
		switch (type) {
		case 0:// 获取数据失败
			showMessageDialog("获取数据失败");
			break;
		// Replaces the whole list with the given items, treating null as empty.
		case 11: {
			System.out.println("刷新+2");
			List<DocItem> alls = (List<DocItem>) param[1];
			if (alls == null) {
				alls = new ArrayList<DocItem>();

			}
			if (alls.size() >= mPagesize) {
				mHasMore = true;
			} else {
				mHasMore = false;
			}
			mDocItemArrayAdapter.refresh(alls);

			// Dismissing a null mDialog throws; the catch turns that into clearing the field, so a
			// missing dialog is not an error here.
			if ("aa".equals(flagtoflesh)) {
				try{
					mDialog.dismiss();
				}catch(Exception e){
					mDialog= null;
				}

			} else if ("bb".equals(flagtoflesh)) {

			}
			// After a replacement list is shown, clears the handed-over button sets and the filter
			// choices, then resets paging to page 1.
			EmpApplication.sCruuentUrlbuttons = null;
			EmpApplication.sCruuentButtons = null;
			FilterActivity.chosenOptions = new ArrayList<>();
			
			sNowpage = 1;

		}
			break;
		// Works like case 11, but a null list also shows a not-found toast, errors while applying
		// the list are printed and swallowed, and FilterActivity.chosenOptions is kept.
		case 12: {
			System.out.println("刷新+2");
			try {
				List<DocItem> alls = (List<DocItem>) param[1];
				if (alls == null) {
					alls = new ArrayList<DocItem>();
					Toast.makeText(SortListActivity.this, "搜索不到相关信息", Toast.LENGTH_LONG)
							.show();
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
				try{
					mDialog.dismiss();
				}catch(Exception e){
					mDialog= null;
				}

			} else if ("bb".equals(flagtoflesh)) {

			}
			EmpApplication.sCruuentUrlbuttons = null;
			EmpApplication.sCruuentButtons = null;

			sNowpage = 1;

		}
			break;
		// First-page result for this screen, wrapped in a DocInfo that carries docs, a message and
		// a relogin flag.
		case 13: {

			System.out.println("刷新+2");
			DocInfo allthing = (DocInfo) param[1];
			List<DocItem> alls = allthing.getDocs();
			System.out.println(alls + ">>>>alls<<<<");
			String msg = allthing.getMessage();

			String relogin = allthing.getRelogin();
			System.out.println(relogin + ">>>relogin<<<<" + ",");
			// Only the exact string "true" sets EmpApplication.relogin to "yes"; anything else,
			// null included, sets "no". showMessageDialog reads this flag when its button is
			// pressed, so it is set before the dialogs below.
			if (!TextUtils.isEmpty(relogin) && relogin.equals("true")) {
				EmpApplication.relogin = "yes";
			} else {
				EmpApplication.relogin = "no";
			}
			System.out.println(msg + "////msg<<<<");
			// A null doc list shows the server message, or a fixed failure text when there is
			// none. Processing then continues with an empty list, so the adapter is still
			// refreshed.
			if (alls == null) {
				if (msg != null) {

					showMessageDialog(msg);
				} else {

					showMessageDialog("获取数据失败");
				}
				alls = new ArrayList<DocItem>();
			}
			if (alls.size() >= mPagesize) {
				mHasMore = true;
			} else {
				mHasMore = false;
			}

			if (null != AgencySort.mDialog) {
				AgencySort.mDialog.dismiss();
				AgencySort.mDialog = null;
			}

			mDocItemArrayAdapter.refresh(alls);

			// Rebuilds the header buttons once the list is in place; newbutton() consumes
			// EmpApplication.sCruuentUrlbuttons.
			newbutton();
			sNowpage = 1;

		}
			break;
		// Load-more result. A non-null list is appended once per request (see mIsMoreReturn) and
		// advances sNowpage; null means there are no more pages.
		case 14: {

			List<DocItem> moreDocItem = (List<DocItem>) param[1];

			if (null != moreDocItem) {
				if (moreDocItem.size() >= mPagesize) {
					mHasMore = true;
				} else {
					mHasMore = false;
				}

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
			// Stops the list's refresh and load-more indicators whether or not anything was
			// appended.
			onLoad();
			break;

		}
		default:
			break;

		}

	}

	/**
	 * Stops both XListView indicators and stamps the refresh label with the current local time in
	 * a year-month-day hour:minute pattern.
	 */
	private void onLoad() {
		mEkpList.stopRefresh();
		mEkpList.stopLoadMore();
		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日  HH:mm");
		String date = format.format(new Date());
		mEkpList.setRefreshTime(date);
	}

	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			public void run() {
				flagtoflesh = "bb";
				doRetrieve();
				onLoad();
			}
		}, 3000);

	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			public void run() {
				flagtoflesh = "bb";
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

	/**
	 * Creates at most one dialog: while mDialog is non-null, a second call only resets the flag.
	 * The dismiss listener clears the field, so the next call builds a new dialog.
	 */
	private void showProgressDialog() {
		flagtoflesh = "aa";
		if (mDialog == null) {
			mDialog = new ProgressDialog(this);
			mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDialog.setMessage("正在加载 ，请等待...");
			mDialog.setIndeterminate(false);
			mDialog.setCancelable(true);
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				public void onDismiss(DialogInterface dialog) {
					mDialog = null;
				}
			});
			mDialog.show();
		}
	}

	/**
	 * Opens the document viewer for the createurl address with a fixed title. It starts as an
	 * ordinary activity for result rather than inside AgencySort.group.
	 */
	class NewButtonListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent it = new Intent(SortListActivity.this, DocActivity.class);
			it.putExtra(
					"btnBackText",
					TextHelper.omitString(mTxtTitle.getText().toString(), 8));
			it.putExtra("docUrl", NetUtil.getEkpUrl(createurl));
			it.putExtra("title", "新建");
			startActivityForResult(it, REQUEST_CODE_LAUNCH_ACTIVITY);
		}

	}

	/**
	 * Binds the two header buttons to at most the first two entries of
	 * EmpApplication.sCruuentUrlbuttons. That set is copied and then nulled, so it is used by one
	 * screen only; with no set, both buttons are hidden.
	 */
	private void newbutton() {
		List<ButtonsItem> myAllButtons = new ArrayList<ButtonsItem>();
		final Button buttons01 = (Button) findViewById(R.id.function1);
		final Button buttons02 = (Button) findViewById(R.id.function2);

		buttons01.setBackgroundResource(R.drawable.header_btn_nor);
		buttons02.setBackgroundResource(R.drawable.header_btn_nor);
		if (EmpApplication.sCruuentUrlbuttons != null) {
			System.out
					.println(EmpApplication.sCruuentUrlbuttons
							+ "////////s/////EkpApplication.sCruuentUrlbuttons");
			for (int i = 0; i < EmpApplication.sCruuentUrlbuttons.size(); i++) {
				ButtonsItem buttonsitem02 = EmpApplication.sCruuentUrlbuttons
						.get(i);
				System.out.println(buttonsitem02 + ">>>>buttonsitem02<<<<");
				myAllButtons.add(buttonsitem02);
			}
			EmpApplication.sCruuentUrlbuttons = null;
		}
		System.out.println(myAllButtons + "/////////////myAllButtons"
				+ myAllButtons.size() + "...>>>>>>>>>>>" + myAllButtons.size());
		// Visibility by count: 0 hides both buttons, 1 shows only the first, 2 shows both.
		if (myAllButtons.size() == 1) {
			buttons01.setVisibility(View.VISIBLE);
			buttons02.setVisibility(View.INVISIBLE);
		} else if (myAllButtons.size() == 2) {
			buttons01.setVisibility(View.VISIBLE);
			buttons02.setVisibility(View.VISIBLE);
		} else if (myAllButtons.size() == 0) {
			buttons01.setVisibility(View.INVISIBLE);
			buttons02.setVisibility(View.INVISIBLE);
		}

		if (myAllButtons.size() >= 1) {
			buttons01.setVisibility(View.VISIBLE);
			ButtonsItem buttonsitem1 = myAllButtons.get(0);
			final String icon = buttonsitem1.getButtonsIcon();
			final String name = buttonsitem1.getButtonsName();
			final String type = buttonsitem1.getButtonsType();
			final String url = buttonsitem1.getButtonsUrl();
			final List<ButtonsItem>nextButtons =buttonsitem1.getNextbuttons();
			
			System.out.println("..../////" + icon + "////" + name + "////"
					+ type + "////" + url);
			buttons01.setText(name);
			// The action depends on the entry's type. "doc" and "list" open screens inside
			// AgencySort.group. "search" and "filter" start SearchActivity or FilterActivity as
			// ordinary activities, with the URL as an extra. Other types do nothing.
			buttons01.setOnClickListener(new View.OnClickListener() {

				private Intent intent;

				@Override
				public void onClick(View v) {
					if (type.equals("doc")) {

						intent = new Intent(SortListActivity.this,
								DocActivity.class);
						// The button URL is joined to EmpApplication.sBaseURL here, while category
						// taps pass their URL through NetUtil.getEkpUrl.
						intent.putExtra("docUrl", EmpApplication.sBaseURL + url);

						intent.putExtra("btnBackText", "退出" + name);
						intent.putExtra("title", name);
						intent.putExtra("agency", "nomal");
						Window w = AgencySort.group.getLocalActivityManager()
								.startActivity("DocActivity", intent);
						final View decorView = w.getDecorView();
						AgencySort.group.replaceView(decorView);
					} else if (type.equals("list")) {
						
						intent = new Intent(SortListActivity.this, SortListActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

						intent.putExtra("listTabUrl", url);
						intent.putExtra("createurl", "");
						intent.putExtra("btnBackText", strTitle);
						intent.putExtra("title", name);
						intent.putExtra("agency", "AgencySort");
						// A list button hands its nested buttons to the next screen the same way a
						// category tap does; a null set leaves the shared field unchanged.
						if(nextButtons!=null){
						EmpApplication.sCruuentUrlbuttons = nextButtons;
						}
						Window w = AgencySort.group.getLocalActivityManager()
								.startActivity("SortListActivity", intent);
						final View decorView = w.getDecorView();
						AgencySort.group.replaceView(decorView);
					} else if (type.equals("search")) {
						intent = new Intent();
						intent.setClass(SortListActivity.this,
								SearchActivity.class);
						intent.putExtra("searchdata", url);
						startActivity(intent);
					} else if (type.equals("filter")) {
						intent = new Intent();
						intent.setClass(SortListActivity.this,
								FilterActivity.class);
						intent.putExtra("filterurl", url);
						startActivity(intent);
					}

				}
			});
		}

		if (myAllButtons.size() >= 2) {
			ButtonsItem buttonsitem1 = myAllButtons.get(1);
			final String icon = buttonsitem1.getButtonsIcon();
			final String name = buttonsitem1.getButtonsName();
			final String type = buttonsitem1.getButtonsType();
			final String url = buttonsitem1.getButtonsUrl();
			final List<ButtonsItem>nextButtons =buttonsitem1.getNextbuttons();
			System.out.println("..../////" + icon + "////" + name + "////"
					+ type + "////" + url);
			buttons02.setText(name);
			// Same actions as the first button, except that its list branch sets no
			// FLAG_ACTIVITY_CLEAR_TOP and no agency extra.
			buttons02.setOnClickListener(new View.OnClickListener() {

				private Intent intent;

				@Override
				public void onClick(View v) {
					if (type.equals("doc")) {

						intent = new Intent(SortListActivity.this,
								DocActivity.class);
						intent.putExtra("docUrl", EmpApplication.sBaseURL + url);
						intent.putExtra("btnBackText", "退出" + name);
						intent.putExtra("title", name);
						intent.putExtra("agency", "nomal");
						Window w = AgencySort.group.getLocalActivityManager()
								.startActivity("DocActivity", intent);
						final View decorView = w.getDecorView();
						AgencySort.group.replaceView(decorView);
					} else if (type.equals("list")) {
						intent = new Intent(SortListActivity.this,
								SortListActivity.class);
						intent.putExtra("listTabUrl", url);
						intent.putExtra("btnBackText", strTitle);
						intent.putExtra("createurl", "");
						intent.putExtra("title", name);
						if(nextButtons!=null){
						EmpApplication.sCruuentUrlbuttons = nextButtons;
						}
						Window w = AgencySort.group.getLocalActivityManager()
								.startActivity("SortListActivity", intent);
						final View decorView = w.getDecorView();
						AgencySort.group.replaceView(decorView);
					} else if (type.equals("search")) {
						intent = new Intent();
						intent.setClass(SortListActivity.this,
								SearchActivity.class);
						intent.putExtra("searchdata", url);
						startActivity(intent);
					} else if (type.equals("filter")) {
						intent = new Intent();
						intent.setClass(SortListActivity.this,
								FilterActivity.class);
						intent.putExtra("filterurl", url);
						startActivity(intent);
					}
				}
			});
		}

	}

	/**
	 * Clears both shared button fields, then returns to the previous screen through
	 * AgencySort.group.back().
	 */
	private View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			EmpApplication.sCruuentUrlbuttons = null;
			EmpApplication.sCruuentButtons = null;
			AgencySort.group.back();

		}

	};

	/**
	 * Builds the alert on the parent activity when there is one, since this screen can run
	 * embedded in a group. The dialog cannot be cancelled. Its only button logs out and resets the
	 * flag when EmpApplication.relogin is "yes"; otherwise it just closes.
	 */
	public void showMessageDialog(String meg) {

		AlertDialog.Builder dialog = new AlertDialog.Builder(
				getParent() == null ? this : getParent());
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

}
