/*
 * Shows a two-level filter picker for a list screen. A background thread fetches filter info from
 * the base URL plus the "filterurl" intent extra, then the UI thread stores the filter groups in
 * EmpApplication.sCruuentfilterinfo and wires two stacked lists. Tapping a group hides the group
 * list and shows that group's options; tapping an option appends it to
 * EmpApplication.sCruuentOptions and swaps back. The first server button's URL and field are kept
 * in public static fields, and the filter button sets checktofilter to "yes" before handing over
 * to FilterResultActvity.
 */
package com.selnotix.emp.android.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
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
import com.selnotix.emp.android.api.EmpApi;
import com.selnotix.emp.android.app.EmpApplication;
import com.selnotix.emp.android.logic.MainService;
import com.selnotix.emp.android.model.ButtonsItem;
import com.selnotix.emp.android.model.DocItem;
import com.selnotix.emp.android.model.Filterslist;
import com.selnotix.emp.android.model.FiterInfo;
import com.selnotix.emp.android.model.OptionsItem;
import com.selnotix.emp.android.ui.base.BaseActivity;
import com.selnotix.emp.android.ui.module.DocItemArrayAdapter;
import com.selnotix.emp.android.ui.module.FilterArrayAdapter;
import com.selnotix.emp.android.ui.module.FilterDetailAdapter;

import java.util.ArrayList;
import java.util.List;

public class FilterActivity extends BaseActivity {		
	private static final String mTag = "FilterActivity";
	private FilterArrayAdapter mFilterArrayAdapter;
	private Button mBtnBack;
	private Button fiterbutton;
	private TextView mTxtTitle;
	private Handler mHandler;
	private ProgressDialog mDialog = null;
	private ShakeListener mShaker = null;
	private DocItemArrayAdapter docItemArrayAdapter;
	/**
	 * Read from the "use_shake" preference in the constructor and checked by
	 * registerShakeListener.
	 */
	private static boolean useShake = false;
	private String flagtoflesh = "aa";
	/**
	 * FilterField, filterforlisturl and filtersize are filled in from a successful server response
	 * in onCreate.
	 */
	public static String FilterField = null;
	public static String filterforlisturl = null;
	public static int filtersize = 0;
	private FilterDetailAdapter mfilterdetailAdapter;
	/**
	 * Options of the group last tapped; the option list's click handler indexes into it, so a
	 * group tap must come first.
	 */
	List<OptionsItem>  op;

	/**
	 * Replaced with a new empty list by the back button.
	 */
	public static List<OptionsItem> chosenOptions = new ArrayList<OptionsItem>();
	public static String checktofilter = "no";
	/**
	 * First visible row saved in onPause and restored in onResume; zero means nothing is restored.
	 */
	private int sLastPosition=0;
	/**
	 * Needs EmpApplication.sPref to be ready before the activity is instantiated, because the
	 * preference is read here rather than in onCreate.
	 */
	public FilterActivity() {
		// Set whether to use shake
		useShake = EmpApplication.sPref.getBoolean("use_shake", false);
		if (useShake)
			Log.v(mTag, "Using Shake to refresh!");
		else
			Log.v(mTag, "Not Using Shake!");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private ListView mEkpList;
	private FrameLayout frameLayout05;
	private ProgressBar Loading;
	private ListView mOptionList;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fitermain);
		mEkpList = (ListView) findViewById(R.id.ekp_fiterlist);
		mOptionList = (ListView) findViewById(R.id.ekp_fiterlist2);		
		final String filterurl=this.getIntent().getStringExtra("filterurl");
		// The fetch runs off the UI thread, and all view setup is posted back with runOnUiThread
		// because views may only be touched on the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
		final FiterInfo fiterInfo = MainService.sApi.getFiterInfo(EmpApi.getBaseURL()+filterurl);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
		try{
			System.out.println(fiterInfo.getMessage()+">>fiterInfo.getMessage()<<");
			// A null message means success; any message is treated as an error text and shown to
			// the user instead.
			if(fiterInfo.getMessage()==null){
				EmpApplication.sCruuentfilterinfo=fiterInfo.getFilters();
				filtersize =EmpApplication.sCruuentfilterinfo.size();
				
				for(int i=0;i<EmpApplication.sCruuentfilterinfo.size();i++){
					Filterslist fl = EmpApplication.sCruuentfilterinfo.get(i);
					for(int j=0;j<fl.getOptions().size();j++){
						OptionsItem op = fl.getOptions().get(j);
						op.getName();
						op.getValue();
						System.out.println(op.getName()+"<<<<<<<<<<<op<<<<<<"+op.getValue());
					}
				}
				for(int i=0;i<fiterInfo.getButtons().size();i++){
					ButtonsItem buttons = fiterInfo.getButtons().get(i);
					String type =buttons.getButtonsType();
					String url =buttons.getButtonsUrl();
					String filterField =buttons.getFilterField();
					System.out.println("///////////////////////fiter////////////////////////////");
					System.out.println(type +"///////"+url+"////////"+filterField+"///////"+"///////!8888888888888888888");
				}
				// Only the first button supplies the filter URL and field; if the button list is
				// empty, get(0) throws and the catch below shows the generic failure dialog.
				ButtonsItem buttons = fiterInfo.getButtons().get(0);
				buttons.getButtonsType();
				filterforlisturl = buttons.getButtonsUrl();
				FilterField = buttons.getFilterField();
				// Buttons and lists are wired only on success, so after an error the screen has no
				// click handlers.
				fiterbutton=(Button) findViewById(R.id.fiter_button);
				fiterbutton.setText("筛选");
				fiterbutton.setOnClickListener(filterListener);
				
				mBtnBack = (Button) findViewById(R.id.fiter_btnBack);
				mBtnBack.setOnClickListener(backListener);
				Loading = (ProgressBar) findViewById(R.id.loadging);
				mBtnBack.setText("退出");
				mTxtTitle = (TextView) findViewById(R.id.fiter_textView);
				mTxtTitle.setTextSize(18);
				mFilterArrayAdapter = new FilterArrayAdapter(FilterActivity.this);
				mEkpList.setAdapter(mFilterArrayAdapter);
				FilterActivity.this.mHandler = new Handler();
				registerOnClickListener(mEkpList);
				
				mfilterdetailAdapter = new FilterDetailAdapter(FilterActivity.this);
				mOptionList.setAdapter(mfilterdetailAdapter);
				registerOptionClickListener(mOptionList);

				manageUpdateChecks();
				Log.i("CheckActivity",
						"CheckActivity------->ListTabActivity Created ");

				if (null != EmpApplication.sCruuentfilterinfo)
					mFilterArrayAdapter.refresh(EmpApplication.sCruuentfilterinfo);
			}else{
				// The relogin flag is read by the OK button of showMessageDialog, which then logs
				// out.
				if("true".equals(fiterInfo.getRelogin())){
					EmpApplication.relogin = "yes";
				}
				showMessageDialog(fiterInfo.getMessage());
			}	
		}catch(Exception e){
			showMessageDialog("获取数据失败");
		}		
			}
		});
			}
		}).start();
	}
	
	@Override
	public void init() {
		
	} 

	/**
	 * The tapped position indexes sCruuentfilterinfo directly, which relies on the adapter showing
	 * that list in the same order.
	 */
	protected void registerOnClickListener(final ListView ekpList) {
		ekpList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mOptionList.setVisibility(View.VISIBLE);
				mEkpList.setVisibility(View.GONE);
				Filterslist fl = EmpApplication.sCruuentfilterinfo.get(position);
				op =	fl.getOptions();
				mfilterdetailAdapter.refresh(op);
			}
		});
	}
	private View.OnClickListener filterListener = new View.OnClickListener() {
		public void onClick(View v) {
			checktofilter ="yes";
			Intent intent = new Intent();
			intent.setClass(FilterActivity.this,
					FilterResultActvity.class);
			FilterActivity.this.startActivity(intent);
			FilterActivity.this.finish();
		}
	};



	/**
	 * Appending does not check for duplicates, so choosing the same option twice stores it twice;
	 * the group list is refreshed afterwards so it can reflect the new choice.
	 */
	protected void registerOptionClickListener(final ListView ekpList) {
		ekpList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mEkpList.setVisibility(View.VISIBLE);
				mOptionList.setVisibility(View.GONE);
				OptionsItem option=	op.get(position);
				EmpApplication.sCruuentOptions.add(option);
				for(int i=0;i<EmpApplication.sCruuentOptions.size();i++){
					String aa = EmpApplication.sCruuentOptions.get(i).getName();
					System.out.println(aa+"<<<<<<<<<<<<<EkpApplication.sCruuentOptions");
				}
				mFilterArrayAdapter.refresh(EmpApplication.sCruuentfilterinfo);
			}
		});
	}
	
	/**
	 * Both option lists are replaced by new empty lists rather than cleared, then the screen
	 * closes without filtering.
	 */
	private View.OnClickListener backListener = new View.OnClickListener() {

		public void onClick(View v) {
			EmpApplication.sCruuentOptions= new ArrayList<OptionsItem>();
			chosenOptions = new ArrayList<OptionsItem>();
			mFilterArrayAdapter.refresh(EmpApplication.sCruuentfilterinfo);
			finish();
		}
	};
	
	/**
	 * The position is shifted down by one before lookup, e.g. position 1 maps to adapter item 0,
	 * while position 0 or anything past the end returns null.
	 */
	protected DocItem getContextItemDoc(int position) {
		DocItem docitem;
		position--;
		if (position >= 0 && position < mFilterArrayAdapter.getCount()) {
			docitem = (DocItem) mFilterArrayAdapter.getItem(position);
			if (docitem == null){
				return null;
			}
		} else {
			return null;
		}
		return docitem;
	}



	@Override
	protected void manageUpdateChecks() {

	}

	/**
	 * Reads the "force_screen_orientation_portrait" preference; when it is off the orientation is
	 * left to the system.
	 */
	protected void keepOrientationPortrait() {
		boolean forcePortrait = mPreferences.getBoolean(
				"force_screen_orientation_portrait", false);
		if (forcePortrait)
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	private void toastNoMoreDocs() {
		String msg = "当前已经是最后一页";
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onResume() {
		Log.d(mTag, "onResume.");
		// Position 0 is skipped since the list already starts at the top.
		if(sLastPosition!=0){
			mEkpList.setSelection(sLastPosition);
			System.out.println("jjjjjjjjjjj====="+sLastPosition);
		}
		
		// mShaker stays null unless registerShakeListener created it, so these calls are skipped
		// otherwise.
		if (mShaker != null)
			mShaker.resume();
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

		// Stop Listening to shakes
		if (mShaker != null)
			mShaker.pause();

		super.onPause();
		// Saved after super.onPause so the next onResume can scroll back to the same row.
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

	public void goTop() {
		Log.d(mTag, "goTop.");
		// Selects row 1 rather than 0.
		mEkpList.setSelection(1);
	}

	/**
	 * Creates the listener only when shaking is enabled; a shake currently just logs.
	 */
	private void registerShakeListener() {
		if (useShake) {
			mShaker = new ShakeListener(this);
			mShaker.setOnShakeListener(new ShakeListener.OnShakeListener() {
				public void onShake() {
					Log.v(mTag, "onShake");
				}
			});
		}
	}

	/**
	 * Requires at least one argument that is an Integer, otherwise the cast throws.
	 */
	@Override
	public void refresh(Object... param) {
		((Integer) param[0]).intValue();
	}

	// Loading message
	private void showProgressDialog() {
		flagtoflesh = "aa";
		// Only one progress dialog exists at a time; the dismiss listener clears the field so the
		// next call builds a fresh one.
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
		
	public void showMessageDialog(String meg) {
		// Uses the parent activity as the dialog context when this activity is embedded in one.
		AlertDialog.Builder dialog = new AlertDialog.Builder(getParent() == null ? this : getParent());
		dialog.setTitle("提示");
		dialog.setMessage(meg);
		// Not cancelable, so the user must press OK, which either logs out when a relogin was
		// requested and resets the flag, or just dismisses.
		dialog.setCancelable(false);

		dialog.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if(EmpApplication.relogin =="yes"){
							_logout();		
							EmpApplication.relogin = "no";
						}else{
							dialog.dismiss();
						}						
					}
				});

		dialog.create().show();

	}
}
