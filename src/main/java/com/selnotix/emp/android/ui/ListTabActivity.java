/*
 * Shows a paged, pull-to-refresh list of documents whose rows open either a document screen or a
 * nested list, with a bar of submenu tabs above it built from EmpApplication.sCruuentSubMenus.
 * onCreate lays out the tabs based on how many submenus there are, reads the page size and the
 * source URLs, and calls doRetrieveNow to queue a Task on MainService. refresh() handles the
 * results, keyed by the task type number: 4 replaces the list, 5 appends a page, 11 and 12 follow
 * a filter or a search. The shared state is listTabUrl (the current source), sNowpage, mHasMore
 * and mIsMoreReturn (paging), and agency, which decides whether navigation and progress dialogs
 * run in this activity or through AgencySort.group or AgencyGoTo.group.
 */
package com.selnotix.emp.android.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.hlidskialf.android.hardware.ShakeListener;
import com.selnotix.emp.android.api.EmpApi;
import com.selnotix.emp.android.api.http.HttpException;
import com.selnotix.emp.android.app.EmpApplication;
import com.selnotix.emp.android.logic.MainService;
import com.selnotix.emp.android.logic.Task;
import com.selnotix.emp.android.model.ButtonsItem;
import com.selnotix.emp.android.model.DocInfo;
import com.selnotix.emp.android.model.DocItem;
import com.selnotix.emp.android.model.SubMenuItem;
import com.selnotix.emp.android.ui.base.BaseActivity;
import com.selnotix.emp.android.ui.module.DocItemArrayAdapter;
import com.selnotix.emp.android.ui.module.TopLableAdapter;
import com.selnotix.emp.android.util.DisplayUtils;
import com.selnotix.emp.android.util.NetUtil;
import com.selnotix.emp.android.util.TextHelper;
import com.markupartist.android.widget.XListView;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Implementing IXListViewListener makes onRefresh and onLoadMore the pull-down and pull-up
 * callbacks of the XListView.
 */
public class ListTabActivity extends BaseActivity implements XListView.IXListViewListener{
	private Button btnnew;
	private Button btnnew2;
    private static final String mTag = "ListActivity";
    /**
     * This is static but is rewritten by every constructor call from the "use_shake" preference.
     * Only registerShakeListener reads it.
     */
    private static boolean useShake = false;
    /**
     * Holds the first visible row, saved in onPause and restored in onResume. A value of 0 means
     * no position is restored.
     */
    private int sLastPosition = 0;
    private static int sStartIndex = 1;
    /**
     * The last page that was loaded. doGetMore asks for sNowpage + 1. A type-5 result that gets
     * appended increments it, and result types 4, 11 and 12 reset it to 1.
     */
    private int sNowpage = 1;
    private String name;
    private String createurl;
    private String itemcounturl;
    /**
     * The routing mode, one of "nomal", "AgencySort" or "AgencyGoTo". It defaults to "nomal" when
     * the intent carries none, and it selects which back action, which dialog owner and which way
     * of launching a document are used.
     */
    private String agency;
    private XListView mEkpList;        
    /**
     * Used only by the layout for five or more submenus. It holds one map per submenu with the
     * keys "category_title" and "url", in submenu order, so that showToDoCount can rewrite a title
     * by index.
     */
    private List<HashMap<String, String>> list; 
    private LinearLayout countfour; 
    private RelativeLayout countmorefive;
    private ShakeListener mShaker = null;
    private ProgressDialog mDialog = null;
    private ProgressBar Loading;
    private DocItemArrayAdapter mDocItemArrayAdapter;
    /**
     * The URL that the current list comes from. Every doRetrieveNow and doRetrieve(String) call
     * replaces it, and doRetrieve() and doGetMore reuse it.
     */
    private String listTabUrl;
    /**
     * Set to true when the last page returned at least mPagesize items. onLoadMore only requests
     * another page while this is true.
     */
    private boolean mHasMore;
    /**
     * Cleared just before each more-request and set by the first type-5 result, so a second result
     * for the same request is not appended again.
     */
    private boolean mIsMoreReturn;
    private TextView mTxtTitle;
    private Button mBtnBack;
    private Handler mHandler;
    private TabHost tabHost;
    private TabWidget tabWidget;
    /**
     * The number of rows per page, taken from the "list_rowsize" preference, or 10 when that
     * preference is empty.
     */
    private int mPagesize;    
    private String strTitle;
    private Button mBtngOne;
	private Button mBtngTwo;
	private Button mBtngThree;
	private Button mBtngFour;
	private FrameLayout frameLayout05;
    /**
     * Set to "aa" by tab clicks and by showProgressDialog, and to "bb" by the pull-to-refresh and
     * load-more callbacks.
     */
    private String flagtoflesh="aa";
    Field mBottomLeftStrip;
    Field mBottomRightStrip;
    private TopLableAdapter toplableadapter;
	
    /**
     * The constructor reads EmpApplication.sPref, so that preference object must already exist
     * before the activity is instantiated.
     */
    public ListTabActivity(){
        useShake = EmpApplication.sPref.getBoolean("use_shake", false);
        if(useShake){
            Log.v(mTag,"Using Shake to refresh!");
        }else{
            Log.v(mTag,"Not Using Shake!");
        }
    }
    
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }

	@Override
    public void onCreate(Bundle savedInstanceState) {
        // The submenu tabs are built before the intent is read. Their click handlers only run
        // later, so by then they see the strTitle that is assigned further down.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listtabmain); 
        View title = findViewById(R.id.title_left);
        mBtnBack = (Button)title.findViewById(R.id.btnBack);  
        btnnew=(Button)title.findViewById(R.id.function1);  
        Loading=(ProgressBar) findViewById(R.id.loadging);
        System.out.println("//////////"+""+mPagesize+"///////////");
       
        mBtnBack.setTextSize(12);
        btnnew.setTextSize(12);
        countfour=(LinearLayout)this.findViewById(R.id.countfour);
        countmorefive=(RelativeLayout)this.findViewById(R.id.categorybar_layout);
        frameLayout05=(FrameLayout)this.findViewById(R.id.FrameLayout05);  
        
        final FrameLayout flMsgTitle = (FrameLayout)findViewById(R.id.msg_title); 
        mBtngOne=(Button)this.findViewById(R.id.bt_group_one);
    	mBtngTwo=(Button)this.findViewById(R.id.bt_group_two);
    	mBtngThree=(Button)this.findViewById(R.id.bt_group_three);
    	mBtngFour = (Button)this.findViewById(R.id.bt_group_four);
    	// The first tab starts selected because the initial load at the end of onCreate uses the
    	// first submenu's content URL.
    	mBtngOne.setSelected(true);
    	mBtngTwo.setSelected(false);
    	mBtngThree.setSelected(false);    
    	mBtngFour.setSelected(false);
        // The tab bar layout depends on the submenu count: 1 hides the bar, 2 to 4 use fixed
        // buttons, and 5 or more use a grid of labels. Buttons two and three start hidden, and
        // only the layouts that need them show them again.
        if(EmpApplication.sCruuentSubMenus!=null &&EmpApplication.sCruuentSubMenus.size()>0){
        	mBtngThree.setVisibility(View.GONE);
        	mBtngTwo.setVisibility(View.GONE);
        	if(EmpApplication.sCruuentSubMenus.size()<2){
        		flMsgTitle.setVisibility(View.GONE);
        		
        	}else if(EmpApplication.sCruuentSubMenus.size()==4){  
        		for(int i=0;i<EmpApplication.sCruuentSubMenus.size();i++){
        		SubMenuItem subMenuItem=EmpApplication.sCruuentSubMenus.get(i);
        		String txtBtng=subMenuItem.getName();
        		final String strUrl=subMenuItem.getContentUrl(); 
				// sCruuentButtons and itemcounturl are overwritten on every pass, so after the
				// loop they hold the values of the last submenu.
				EmpApplication.sCruuentButtons=subMenuItem.getButtons();
				itemcounturl=subMenuItem.getCountUrl();
				
				if (itemcounturl != null) {
					// The count is fetched on a background thread. The array picks the button at
					// the same index as the submenu, so the label later becomes "name(count)" on
					// the right button.
					showToDoCount(itemcounturl, txtBtng, new Button[]{mBtngOne, mBtngTwo, mBtngThree, mBtngFour}[i], i);
					this.name = txtBtng;
				}else {
					this.name = txtBtng;
				}
				// This is repeated on every pass, and it highlights the first tab to match its
				// selected state.
				mBtngOne.setBackgroundResource(R.drawable.image_selected_background);
				mBtngOne.setTextColor(Color.WHITE);
				if(i==0){
					// Each handler captures the strUrl of its own iteration. A click reloads that
					// URL and makes this button the only selected one, with white text on the
					// highlight background, while the other buttons get black text and no
					// background.
					mBtngOne.setText(this.name);
					mBtngOne.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							System.out.println("1111111111111111111111111");
							flagtoflesh="aa";
							setActivityTitle(strTitle);
							doRetrieveNow(strUrl);
							mBtngOne.setSelected(true);
					    	mBtngTwo.setSelected(false);
					    	mBtngThree.setSelected(false);
					    	mBtngFour.setSelected(false);
					    	mBtngOne.setBackgroundResource(R.drawable.image_selected_background);
							mBtngFour.setBackgroundDrawable(null);
							mBtngTwo.setBackgroundDrawable(null);
							mBtngThree.setBackgroundDrawable(null);
							mBtngOne.setTextColor(Color.WHITE);
							mBtngThree.setTextColor(Color.BLACK);
							mBtngFour.setTextColor(Color.BLACK);
							mBtngTwo.setTextColor(Color.BLACK);
						} 
	            	});
					
				}else if(i==1){
					mBtngTwo.setText(this.name);
					mBtngTwo.setVisibility(View.VISIBLE);
					mBtngTwo.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							System.out.println("2222222222222222222222222222");
							flagtoflesh="aa";
							setActivityTitle(strTitle);
							doRetrieveNow(strUrl);
							mBtngOne.setSelected(false);
					    	mBtngTwo.setSelected(true);
					    	mBtngThree.setSelected(false);
					    	mBtngFour.setSelected(false);
					    	mBtngTwo.setBackgroundResource(R.drawable.image_selected_background);
							mBtngFour.setBackgroundDrawable(null);
							mBtngOne.setBackgroundDrawable(null);
							mBtngThree.setBackgroundDrawable(null);
							mBtngTwo.setTextColor(Color.WHITE);
							mBtngThree.setTextColor(Color.BLACK);
							mBtngFour.setTextColor(Color.BLACK);
							mBtngOne.setTextColor(Color.BLACK);
						}
	            	});
					
				}else if(i==2){
					mBtngThree.setText(this.name);
					mBtngThree.setVisibility(View.VISIBLE);
					mBtngThree.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							System.out.println("33333333333333333333333333");
							flagtoflesh="aa";
							setActivityTitle(strTitle);
							doRetrieveNow(strUrl);
							mBtngOne.setSelected(false);
					    	mBtngTwo.setSelected(false);
					    	mBtngThree.setSelected(true);    
					    	mBtngFour.setSelected(false);
					    	mBtngThree.setBackgroundResource(R.drawable.image_selected_background);
							mBtngFour.setBackgroundDrawable(null);
							mBtngOne.setBackgroundDrawable(null);
							mBtngTwo.setBackgroundDrawable(null);
							mBtngThree.setTextColor(Color.WHITE);
							mBtngTwo.setTextColor(Color.BLACK);
							mBtngFour.setTextColor(Color.BLACK);
							mBtngOne.setTextColor(Color.BLACK);
						}
	            	});
				}else if(i==3){
					mBtngFour.setText(this.name);
					mBtngFour.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							System.out.println("44444444444444444444444444");
							flagtoflesh="aa";
							setActivityTitle(strTitle);
							doRetrieveNow(strUrl);
							mBtngOne.setSelected(false);
					    	mBtngTwo.setSelected(false);
					    	mBtngThree.setSelected(false);    
					    	mBtngFour.setSelected(true);
					    	mBtngFour.setBackgroundResource(R.drawable.image_selected_background);
							mBtngThree.setBackgroundDrawable(null);
							mBtngOne.setBackgroundDrawable(null);
							mBtngTwo.setBackgroundDrawable(null);
							mBtngFour.setTextColor(Color.WHITE);
							mBtngTwo.setTextColor(Color.BLACK);
							mBtngThree.setTextColor(Color.BLACK);
							mBtngOne.setTextColor(Color.BLACK);
						}
	            	});
				}
        	}  
        		
			}else if(EmpApplication.sCruuentSubMenus.size()==3){  
	        		for(int i=0;i<EmpApplication.sCruuentSubMenus.size();i++){
	        		SubMenuItem subMenuItem=EmpApplication.sCruuentSubMenus.get(i);
	        		String txtBtng=subMenuItem.getName();
	    			itemcounturl=subMenuItem.getCountUrl();
					
					if (itemcounturl != null) {
						// Index i, from 0 to 2, selects One, Two or Four, which matches the text
						// assignments in the branches below.
						showToDoCount(itemcounturl, txtBtng, new Button[]{mBtngOne, mBtngTwo, mBtngFour}[i], i);
						this.name = txtBtng;
					}else {
						this.name = txtBtng;
					}
				final String strUrl=subMenuItem.getContentUrl(); 
				EmpApplication.sCruuentButtons=subMenuItem.getButtons();
				mBtngOne.setBackgroundResource(R.drawable.image_selected_background);
				mBtngOne.setTextColor(Color.WHITE);
				if(i==0){
					mBtngOne.setText(this.name);
					mBtngOne.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							System.out.println("1111111111111111111111111");
							flagtoflesh="aa";
							setActivityTitle(strTitle);
							doRetrieveNow(strUrl);
							mBtngOne.setSelected(true);
					    	mBtngTwo.setSelected(false);
					    	mBtngThree.setSelected(false);  
					    	mBtngFour.setSelected(false);
					    	mBtngOne.setBackgroundResource(R.drawable.image_selected_background);
							mBtngTwo.setBackgroundDrawable(null);
							mBtngThree.setBackgroundDrawable(null);
							mBtngFour.setBackgroundDrawable(null);
							mBtngOne.setTextColor(Color.WHITE);
							mBtngTwo.setTextColor(Color.BLACK);
							mBtngThree.setTextColor(Color.BLACK);
							mBtngFour.setTextColor(Color.BLACK);
						} 
		            	});
					
				}else if(i==1){
					mBtngTwo.setText(this.name);
					mBtngTwo.setVisibility(View.VISIBLE);
					mBtngTwo.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							System.out.println("2222222222222222222222222222");
							flagtoflesh="aa";
							setActivityTitle(strTitle);
							doRetrieveNow(strUrl);
							mBtngOne.setSelected(false);
					    	mBtngTwo.setSelected(true);
					    	mBtngThree.setSelected(false);  
					    	mBtngFour.setSelected(false);
					    	mBtngTwo.setBackgroundResource(R.drawable.image_selected_background);
							mBtngOne.setBackgroundDrawable(null);
							mBtngThree.setBackgroundDrawable(null);
							mBtngFour.setBackgroundDrawable(null);
							mBtngTwo.setTextColor(Color.WHITE); 
							mBtngThree.setTextColor(Color.BLACK);
							mBtngFour.setTextColor(Color.BLACK);
							mBtngOne.setTextColor(Color.BLACK);
						}
		            	});
					
				}else if(i==2){
					// The third submenu goes on button Four, not on button Three.
					mBtngFour.setText(this.name);
					mBtngFour.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							System.out.println("33333333333333333333333333");
							flagtoflesh="aa";
							setActivityTitle(strTitle);
							doRetrieveNow(strUrl);
							mBtngOne.setSelected(false);
					    	mBtngTwo.setSelected(false);
					    	mBtngThree.setSelected(false);  
					    	mBtngFour.setSelected(true);
					    	mBtngFour.setBackgroundResource(R.drawable.image_selected_background);
					    	mBtngFour.setTextColor(Color.WHITE);
							mBtngOne.setBackgroundDrawable(null);
							mBtngTwo.setBackgroundDrawable(null);
							mBtngThree.setBackgroundDrawable(null);
							mBtngFour.setTextColor(Color.WHITE);
							
							mBtngThree.setTextColor(Color.BLACK);
							mBtngOne.setTextColor(Color.BLACK);
							mBtngTwo.setTextColor(Color.BLACK);
						}
		            	});
				}
        	}  
			
		}else if(EmpApplication.sCruuentSubMenus.size()==2){
					for(int i=0;i<EmpApplication.sCruuentSubMenus.size();i++){
		        		SubMenuItem subMenuItem=EmpApplication.sCruuentSubMenus.get(i);
		        		String txtBtng=subMenuItem.getName();
						final String strUrl=subMenuItem.getContentUrl();
						itemcounturl=subMenuItem.getCountUrl();
						
						if (itemcounturl != null) {
							showToDoCount(itemcounturl, txtBtng, new Button[]{mBtngOne, mBtngFour}[i], i);
							this.name = txtBtng;
						}else {
							this.name = txtBtng;
						} 
		        			// These debug prints read indices 0 and 1, which both exist because
		        			// this branch requires exactly two submenus.
		        			System.out.println(EmpApplication.sCruuentSubMenus.get(0)+">>>>>>>>>oooo<<<<<<<<<"+EmpApplication.sCruuentSubMenus.get(0).getContentUrl()+">>>>url<<<<");
		        			System.out.println(EmpApplication.sCruuentSubMenus.get(1)+">>>>>>>>>oooo<<<<<<<<<"+EmpApplication.sCruuentSubMenus.get(1).getContentUrl()+">>>>url<<<<");
		        			EmpApplication.sCruuentButtons=subMenuItem.getButtons();
		        			mBtngOne.setBackgroundResource(R.drawable.image_selected_background);
		        			mBtngOne.setTextColor(Color.WHITE);
		        		if(i==0){
		        			mBtngOne.setText(this.name);   
							mBtngOne.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									System.out.println("1111111111111111111111111"); 						
									setActivityTitle(strTitle);
									doRetrieveNow(strUrl);
							    	mBtngOne.setSelected(true);
							    	mBtngTwo.setSelected(false);
							    	mBtngThree.setSelected(false);  
							    	mBtngFour.setSelected(false);
							    	mBtngOne.setBackgroundResource(R.drawable.image_selected_background);
									mBtngThree.setBackgroundDrawable(null);
									mBtngFour.setBackgroundDrawable(null);
									mBtngTwo.setBackgroundDrawable(null);
									mBtngOne.setTextColor(Color.WHITE);
									mBtngTwo.setTextColor(Color.BLACK);
									mBtngThree.setTextColor(Color.BLACK);
									mBtngFour.setTextColor(Color.BLACK);
								} 
				            	});
		        		}else if(i==1){
		        			// The second submenu goes on button Four, matching the two-element
		        			// array used for its count.
		        			mBtngFour.setText(this.name);
    					mBtngFour.setOnClickListener(new OnClickListener() {
    						@Override
    						public void onClick(View v) {
    							System.out.println("33333333333333333333333333");
    							setActivityTitle(strTitle);
    							doRetrieveNow(strUrl);
    							mBtngOne.setSelected(false);
	    						mBtngTwo.setSelected(false);
	    						mBtngThree.setSelected(false);  
	    						mBtngFour.setSelected(true);
	    					    mBtngFour.setBackgroundResource(R.drawable.image_selected_background);
	    						mBtngThree.setBackgroundDrawable(null);
	    						mBtngOne.setBackgroundDrawable(null);
	    						mBtngTwo.setBackgroundDrawable(null);
	    						mBtngFour.setTextColor(Color.WHITE);
	    						mBtngTwo.setTextColor(Color.BLACK);
    							mBtngThree.setTextColor(Color.BLACK);
    							mBtngOne.setTextColor(Color.BLACK);
    						}
    		            	});
		        		}
		        	}
						
        		
		}
        	else if(EmpApplication.sCruuentSubMenus.size()==1){
    for(int i=0;i<EmpApplication.sCruuentSubMenus.size();i++){
    	SubMenuItem subMenuItem=EmpApplication.sCruuentSubMenus.get(i);
    	String txtBtng=subMenuItem.getName();
    	
		final String strUrl=subMenuItem.getContentUrl(); 
		EmpApplication.sCruuentButtons=subMenuItem.getButtons();
		flagtoflesh="aa";
		
    	 setActivityTitle(strTitle);
         doRetrieveNow(strUrl);
        		
        		
    }
				
			}else if(EmpApplication.sCruuentSubMenus.size()>=5){
				countfour.setVisibility(View.GONE);
				countmorefive.setVisibility(View.VISIBLE);
				list = new ArrayList<HashMap<String, String>>(); 
				for(int i=0;i<EmpApplication.sCruuentSubMenus.size();i++){
	        		SubMenuItem subMenuItem=EmpApplication.sCruuentSubMenus.get(i);
	        		String txtBtng=subMenuItem.getName();
	        		itemcounturl=subMenuItem.getCountUrl();
					
					if (itemcounturl != null) {
						// A null button makes showToDoCount write the count into list at index i.
						// The map is added a few lines below, and toplableadapter is created after
						// the loop. The UI callback only runs after onCreate returns, so both
						// exist by then.
						showToDoCount(itemcounturl, txtBtng, null, i);
						this.name = txtBtng;
					}else {
						this.name = txtBtng;
					}
					final String strUrl=subMenuItem.getContentUrl(); 
					EmpApplication.sCruuentButtons=subMenuItem.getButtons();
					
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("category_title", this.name);
					map.put("url", strUrl);
					list.add(map); 
				}
				
				GridView lablegridview = new GridView(this);
		        // The column width comes from DisplayUtils.pxToDip with 80.
		        int widthDip = new DisplayUtils().pxToDip(this, 80);
		        lablegridview.setColumnWidth(widthDip); 
		        lablegridview.setNumColumns(GridView.AUTO_FIT);
		        lablegridview.setGravity(Gravity.CENTER); // Center
		        lablegridview.setSelector(new ColorDrawable(Color.TRANSPARENT));        //  Remove Select Color
		        // The total width is the column width times the submenu count, so AUTO_FIT fits
		        // every label in one row. For example, a 53 column width with 6 submenus gives
		        // 318.
		        int width = widthDip*EmpApplication.sCruuentSubMenus.size();
		        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width,
		                        ViewGroup.LayoutParams.WRAP_CONTENT);
		        lablegridview.setLayoutParams(params); 
		        toplableadapter = new TopLableAdapter(this,list);

		        lablegridview.setAdapter(toplableadapter);
		        
		        ((LinearLayout)findViewById(R.id.category_layout)).addView(lablegridview); 
		        // A label click is handled by getCategoryOnItemClick, which loads the URL stored
		        // in list at the same position.
		        lablegridview.setOnItemClickListener(getCategoryOnItemClick);
			}
         
        }
       // With no submenu list at all, the tab bar is hidden. An empty list skips every branch
       // above and leaves the bar as it is in the layout.
       if(EmpApplication.sCruuentSubMenus==null){
       		flMsgTitle.setVisibility(View.GONE);
       	}
        // An empty preference falls back to 10 rows. A value that is not numeric makes
        // Integer.parseInt throw NumberFormatException.
        if(TextUtils.isEmpty(EmpApplication.sPref.getString("list_rowsize", ""))){
			mPagesize = 10;
		}else{
		mPagesize = Integer.parseInt((EmpApplication.sPref.getString("list_rowsize", "")));
		}
        mBtnBack.setOnClickListener(backListener);   
        mTxtTitle = (TextView)title.findViewById(R.id.textView); 
        mTxtTitle.setTextSize(18);
          
        Intent intent = getIntent();          
        strTitle=intent.getStringExtra("title");
        listTabUrl = intent.getStringExtra("listTabUrl"); 
        createurl=intent.getStringExtra("createurl");
        agency=intent.getStringExtra("agency");
        // A missing extra means a stand-alone screen, so the back button finishes the activity and
        // the activity manages its own dialog.
        if(agency==null){
        	agency="nomal";
        }
        // When submenus exist, the first submenu's content and create URLs replace the ones from
        // the intent, which matches the preselected first tab.
        if(EmpApplication.sCruuentSubMenus!=null && EmpApplication.sCruuentSubMenus.size()>0){
        SubMenuItem subMenuItem=EmpApplication.sCruuentSubMenus.get(0);
        listTabUrl=subMenuItem.getContentUrl();
        createurl=subMenuItem.getCreateUrl();
        }
        // The title always comes from EmpApplication.title, which overrides the "title" extra read
        // above.
        strTitle=EmpApplication.title;
        System.out.println(""+createurl);
        // The create button is hidden first and shown only when a create URL exists. Its click
        // goes to NewButtonListener.
        btnnew.setVisibility(View.GONE);
        if(createurl!=null){
        	btnnew.setVisibility(View.VISIBLE);
        	btnnew.setText("新建");
        btnnew.setOnClickListener(new NewButtonListener());
    }
        // This fallback is used when neither the intent nor a submenu supplied a URL.
        if(TextUtils.isEmpty(listTabUrl)){
        	listTabUrl="http://app.example";
        }
        String btnBackText = intent.getStringExtra("btnBackText");         
        mBtnBack.setText(btnBackText);  
        setActivityTitle(strTitle);
        // The XListView puts a pull-to-refresh header in row 0, which getContextItemDoc and goTop
        // allow for.
        mEkpList = (XListView)findViewById(R.id.ekp_list);  
        mEkpList.setPullLoadEnable(true);
        mDocItemArrayAdapter = new DocItemArrayAdapter(this);
        mEkpList.setAdapter(mDocItemArrayAdapter);
        mEkpList.setXListViewListener(this);
        mHandler = new Handler();

        registerOnClickListener(mEkpList);   
        
        manageUpdateChecks();
        
        Log.i("CheckActivity","CheckActivity------->ListTabActivity Created ");
        // The spinner is shown by whichever host owns this screen. Case 4 of refresh dismisses the
        // matching dialog.
        if(agency.equals("AgencyGoTo")){
        	AgencyGoTo.group.showProgressDialog();
        	}else if(agency.equals("AgencySort")){
        	AgencySort.group.showProgressDialog();
        	}else if(agency.equals("nomal")){
        	this.showProgressDialog();
        	}
        // This is the initial page-1 load, and its result arrives in refresh as type 4.
        doRetrieveNow(listTabUrl);
        System.out.println(listTabUrl+"listTabUrl");
    }
    /**
     * Every label in the grid is reset to grey with no background, then the clicked label is
     * highlighted and the list is reloaded from the "url" stored at the same position in list. The
     * cast assumes that each child of the grid is a TextView.
     */
    private OnItemClickListener getCategoryOnItemClick = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
        for (int i = 0; i < parent.getCount(); i++) {
                  TextView tv = (TextView) parent.getChildAt(i);
                  tv.setTextColor(0xffadb2ad);
                  tv.setBackgroundDrawable(null);
              } 
              TextView tv = (TextView) view;
              tv.setTextColor(0xffffffff);
              tv.setBackgroundResource(R.drawable.image_selected_background);
              setActivityTitle(strTitle);
      		doRetrieveNow(list.get(position).get("url")); 
          
        };
    };
    /**
     * On a stand-alone screen, back finishes this activity. Inside a group, back asks that group
     * to go back. Any agency other than "nomal" or "AgencySort" is sent to AgencyGoTo.
     */
    private OnClickListener backListener = new OnClickListener() {   
        public void onClick(View v) {
        	System.out.println(agency+">>>>agency<<<<");
        	if(agency.equals("nomal")){
        	finish();
        	}else if(agency.equals("AgencySort")){
        		AgencySort.group.back();	
        	}else{
        		AgencyGoTo.group.back();
        	}
        }
    };     
        
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case OPTIONS_MENU_ID_LOGOUT:
            	LoginActivity.flagtologin=null; 
                this._logout();        
                break;
            case OPTIONS_MENU_ID_PREFERENCES:
                Intent launchPreferencesIntent = new Intent()
                        .setClass(this, SettingActivity.class);
                launchPreferencesIntent.putExtra("check","other");
                launchPreferencesIntent.putExtra("logined",true);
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
                result = super.onOptionsItemSelected(item);
        }
        return result; 
    }
    
    /**
     * getContextItemDoc subtracts the header row, while parent.getItemAtPosition takes the raw
     * position. Both point at the same document because ListView counts header views in its
     * positions.
     */
    protected void registerOnClickListener(ListView lv) {
        lv.setOnItemClickListener(new ListView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	DocItem docitem = getContextItemDoc(position);
            	Log.v("TAG","docitem type"+docitem.getType());
            	String dtype = docitem.getType();
            	// A missing type counts as an empty string, and an empty type opens the row as a
            	// document, the same as "doc".
            	if(dtype==null){
            		dtype="";
            	}
            	
            	System.out.println(dtype+"click》》》》》》》》》》》click");
            	
            	if(dtype.equals("doc") || dtype == ""){
	            	// The adapter is refreshed before the screen changes. Each opened URL is
	            	// appended to EmpApplication.flagUrl.
	            	mDocItemArrayAdapter.refresh();
	                DocItem dt = (DocItem)parent.getItemAtPosition(position);
	                if (!TextUtils.isEmpty(dt.getUrl())) {
	                    Intent it = new Intent(ListTabActivity.this,DocActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        EmpApplication.flagUrl.add(dt.getUrl());
                        System.out.println(dt.getUrl()+"++++++++++++++++++++++++++++++++++++++++++++++");
	                    it.putExtra("btnBackText", TextHelper.omitString(mTxtTitle.getText()
	                                                                     .toString(), 8));
	                    it.putExtra("docUrl", NetUtil.getEkpUrl(dt.getUrl()));
	                    it.putExtra("title", TextHelper.omitString(dt.getSubject(), 16));
	                    System.out.println(agency+">>>agency<<");
	                    // A stand-alone screen starts DocActivity for a result with a slide
	                    // animation. Inside a group, DocActivity is started by the group's
	                    // LocalActivityManager under the id "DocActivity", and the decor view of
	                    // its window replaces the group's current view.
	                    if(agency.equals("nomal")){
		                    it.putExtra("agency","nomal");
		                    startActivityForResult(it, REQUEST_CODE_LAUNCH_ACTIVITY);
		                    overridePendingTransition(R.anim.push_left_in,
		   							R.anim.push_left_out);
	                    }else if(agency.equals("AgencySort")){
	                    	it.putExtra("agency","AgencySort");
	  	                    Window w = AgencySort.group.getLocalActivityManager().startActivity("DocActivity",it);
	  	                   View decorView = w.getDecorView();
	  	                AgencySort.group.replaceView(decorView);
	                    }else if(agency.equals("AgencyGoTo")){
	                    	 it.putExtra("agency","AgencyGoTo");
	                    	 try{
	                     Window w = AgencyGoTo.group.getLocalActivityManager().startActivity("DocActivity",it);
	                     View decorView = w.getDecorView();
	                     overridePendingTransition(R.anim.push_left_in,
		   							R.anim.push_left_out);
	                     AgencyGoTo.group.replaceView(decorView);
	                    	 }catch(Exception e){
	                    		 e.printStackTrace();
	                    	 }
	                    }
	                }	            	
            	}else if(dtype.equals("list")){
	            			            	mDocItemArrayAdapter.refresh();
	            			                DocItem dt = (DocItem)parent.getItemAtPosition(position);
	            			                if (!TextUtils.isEmpty(dt.getUrl())) {
	            			                    Intent it = new Intent(ListTabActivity.this,ListTabActivity.class);
	            			                    EmpApplication.flagUrl.add(dt.getUrl());
	            			                    System.out.println(dt.getUrl()+"++++++++++++++++++++++++++++++++++++++++++++++");
	            			                    
	            			                    it.putExtra("btnBackText", TextHelper.omitString(mTxtTitle.getText()
	            			                                                                     .toString(), 8));
	            			                    it.putExtra("listTabUrl", dt.getUrl());
	            			                    it.putExtra("title", TextHelper.omitString(dt.getSubject(), 16));
	            			                    it.putExtra("agency", "AgencyGoTo");
	            			                    EmpApplication.sCruuentButtons=null;
	            			                    EmpApplication.sCruuentUrlbuttons=null;

	            			                    Window w = AgencyGoTo.group.getLocalActivityManager().startActivity("DocActivity",it);
	            			                    View decorView = w.getDecorView();
	            			                    ListTabActivity.this.overridePendingTransition(R.anim.push_left_in,
	            			                    		R.anim.push_left_out);
	            			                    AgencyGoTo.group.replaceView(decorView);
	            			                                  
	            			                }
            	}
            }
        });
    }
	/**
	 * Maps a raw list position to an adapter item. For example, position 1 gives adapter index 0,
	 * while position 0 (the header) or a position past the end gives null.
	 */
	protected DocItem getContextItemDoc(int position) {
		// the list's first row is the pull-to-refresh header
		position = position - 1;
        if ((position < 0) || (position >= mDocItemArrayAdapter.getCount()))
            return null;
        DocItem mDocItem = (DocItem)mDocItemArrayAdapter.getItem(position);
        Log.v("TAG","获取文档信息"+mDocItem.getType()+mDocItem.getSubject()+mDocItem.getSummary());
        return mDocItem;
	}

	/**
	 * This is an empty hook, but onCreate still calls it.
	 */
	@Override
    protected void manageUpdateChecks() 
    { 

    }  

    protected void setActivityTitle(String strTitle){
        mTxtTitle.setText(strTitle);
    }
    
    protected void adapterRefresh(){
        
    }
    
    public void draw(){
        
    }
    
    /**
     * Selection 1 is the first data row, just after the refresh header.
     */
    public void goTop(){
        Log.d(mTag,"goTop.");
        mEkpList.setSelection(1);
    }
    /**
     * This only sets the URL and then calls onRefresh, so the request is sent after a delay of
     * 3000 ms.
     */
    public void doRetrieve(String strUrl) {
    	listTabUrl = strUrl;
		onRefresh();
	}
	/**
	 * Queues a task of type 4 for page 1 of strUrl right away, with the current page size. The
	 * result replaces the list in refresh case 4.
	 */
	public void doRetrieveNow(String strUrl) {
		 Log.d(mTag,"Attempting retrieve.");
		 listTabUrl = strUrl;
		 HashMap<String,String> hm = new HashMap<String,String>();
		 hm.put("nowpage","1");
		 hm.put("pagesize",String.valueOf(mPagesize));
		 hm.put("listTabUrl", listTabUrl);
		 hm.put("activityName", "ListTabActivity");
		 Task ts = new Task(4,hm); 
		 MainService.newTask(ts);
	}
		
    /**
     * This does the same as doRetrieveNow but keeps the current listTabUrl. The shake listener
     * uses it, and so does the delayed refresh.
     */
    public void doRetrieve(){
        Log.d(mTag,"Attempting retrieve.");
        HashMap<String,String> hm = new HashMap<String,String>();
        hm.put("nowpage","1");
        hm.put("pagesize",String.valueOf(mPagesize));
        hm.put("listTabUrl", listTabUrl);
        hm.put("activityName", "ListTabActivity");
        Task ts = new Task(4,hm); 
        MainService.newTask(ts);
    }

    /**
     * Queues a task of type 5 for the page after sNowpage. For example, with sNowpage at 1 it
     * requests page 2, and refresh case 5 then increments sNowpage.
     */
    public void doGetMore(){
        Log.d(mTag,"Attempting getMore.");

		HashMap<String,String> hm = new HashMap<String,String>();
		hm.put("nowpage",String.valueOf(sNowpage+1));
		hm.put("pagesize",String.valueOf(mPagesize));
		hm.put("listTabUrl", listTabUrl);
		hm.put("activityName", "ListTabActivity");
		Task ts = new Task(5,hm);  
		MainService.newTask(ts);
	}
    
    // if using shake,register shakeListener.
    private void registerShakeListener(){
        if(useShake){
            mShaker = new ShakeListener(this);
            mShaker.setOnShakeListener(new ShakeListener.OnShakeListener(){
                public void onShake(){
                    Log.v(mTag,"onShake");
                    doRetrieve();
                }
            });
        }
    }
    
    @Override
    public void refresh(Object... param){
    	
    	// param[0] must be an Integer task type, and param[1] holds that type's payload.
    	int type = (Integer)param[0];
    	
    	switch(type){
    	// Type 0 reports a failed fetch in a dialog.
    	case 0:
    		showMessageDialog("获取数据失败");
    		break;
    	// For example, with mPagesize 10, a page of 10 items leaves mHasMore true and a page of 7
    	// sets it to false. A null list ends paging and shows a toast. onLoad then stops both
    	// spinners.
    	case 5:
				DocInfo moreinfo=(DocInfo)param[1];	
				List<DocItem> moreDocItem=moreinfo==null?null:moreinfo.getDocs();
				if(moreDocItem!=null){
					if(moreDocItem.size()>=mPagesize){
						mHasMore = true;
					}else{
						mHasMore = false;
					}
					// Only the first result after a more-request is appended and counted, because
					// mIsMoreReturn blocks any repeat until onLoadMore clears it again.
					if(!mIsMoreReturn){
						System.out.println("刷新+1");
						mDocItemArrayAdapter.addNewData(moreDocItem);
						sNowpage++;  
					}
					mIsMoreReturn = true;
				}else{
					mHasMore = false;
					toastNoMoreDocs();
				}
          onLoad(); 
    		break;
    	// Type 4 replaces the whole list. param[1] must be a non-null DocInfo because getDocs is
    	// called on it directly.
    	case 4:
    		System.out.println("刷新+2");
				DocInfo allthing = (DocInfo)(param[1]); 
				
				List<DocItem> alls = allthing.getDocs();
				System.out.println(alls+">>>>alls<<<<");
				String relogin=allthing .getRelogin();
       			String msg=allthing.getMessage();
       			System.out.println(relogin+">>>relogin"+"<<<<,"+msg);
       			// Only the exact string "true" sets the relogin flag to "yes". The OK button in
       			// showMessageDialog checks this flag.
       			if(!TextUtils.isEmpty(relogin)){
       			if(relogin.equals("true")){
       				System.out.println(relogin+">>>relogin"+"<<<<,");
       				EmpApplication.relogin="yes";
       				
       			}else{
       			EmpApplication.relogin="no";
       			}
       			}else{
       				EmpApplication.relogin="no";
       			}
       			System.out.println(msg+"////msg"+"<<<<");
       			// A null list shows the server message, or a fixed failure text when there is no
       			// message, and then continues with an empty list so the adapter is still cleared.
       			if(alls==null){
       			if(msg!=null){
              			showMessageDialog(msg);
              		}else{
              			showMessageDialog("获取数据失败");
              		}
       				alls=new ArrayList<DocItem>();
       			}
                  if(alls.size()>=mPagesize){
                      mHasMore = true;
                  }else{
                      mHasMore = false;
                  }
          		
         		mDocItemArrayAdapter.refresh(alls);  
         		// Only the progress dialog of the owning host is dismissed and set to null. A
         		// failed dismiss still sets it to null so that a new dialog can be shown later.
         		if(agency.equals("AgencyGoTo")){
            		if (AgencyGoTo.mDialog != null) {
        				try {
        					AgencyGoTo.mDialog.dismiss();
        					AgencyGoTo.mDialog = null;
        				} catch (Exception e) {
        					AgencyGoTo.mDialog = null;

        				}

        			}
            	}else if(agency.equals("AgencySort")){
            		if (AgencySort.mDialog != null) {
        				try {
        					AgencySort.mDialog.dismiss();
        					AgencySort.mDialog = null;
        				} catch (Exception e) {
        					AgencySort.mDialog = null;
        				}

        			}
            	}else if(agency.equals("nomal")){
            	if (mDialog != null) {
    				try {
    					mDialog.dismiss();
    					mDialog = null;
    				} catch (Exception e) {
    					mDialog = null;
    				}

    			}
            	}
      		sNowpage = 1;
    		break;
		// Type 11 only resets state: the current buttons, the chosen filter options and the page
		// counter. It does not change the list.
		case 11:
			EmpApplication.sCruuentUrlbuttons=null;
			EmpApplication.sCruuentButtons=null;
			FilterActivity.chosenOptions = new ArrayList<>();
			sNowpage = 1;
			break;
		// Type 12 replaces the list with search results. A null result becomes an empty list with
		// a toast, and any exception, such as a failed cast, is printed and not thrown.
		case 12:
			System.out.println("刷新+2"); 
			try{
			List<DocItem> alls3 = (List<DocItem>) param[1];
			if(alls3==null){
				if(alls3==null){
					alls3 = new ArrayList<DocItem>(); 
					Toast.makeText(ListTabActivity.this, "搜索不到相关信息", Toast.LENGTH_LONG).show();
				}
				
			
			}
			if(alls3!=null){
			if(alls3.size()>=mPagesize){
				mHasMore = true;
			}else{
				mHasMore = false;
			}
			}
			
	 		mDocItemArrayAdapter.refresh(alls3);	
	 		}catch(Exception e){
				e.printStackTrace();
			}
	 		EmpApplication.sCruuentUrlbuttons=null;
			EmpApplication.sCruuentButtons=null;

	 		sNowpage = 1;
	 			break;
		default:
			break;
		}

    }
    
    /**
     * Shown by onLoadMore when mHasMore is false, and by case 5 when a page comes back null.
     */
    private void toastNoMoreDocs(){
    Toast.makeText(getApplicationContext(), "当前已经是最后一页", Toast.LENGTH_LONG).show();
	}

    // fetches a submenu's to-do count off the main thread, then adds it to its button (or to its category at index)
    private void showToDoCount(final String countUrl, final String txtBtng, final Button button, final int index){
    	new Thread(){
    		@Override
    		public void run(){
    			final String count = EmpApi.getToDoCount(countUrl);
    			runOnUiThread(new Runnable(){
    				@Override
    				public void run(){
    					if(button!=null){
    						button.setText(txtBtng+ "("+ count + ")");
    					}else{
    						list.get(index).put("category_title", txtBtng+ "("+ count + ")");
    						toplableadapter.notifyDataSetChanged();
    					}
    				}
    			});
    		}
    	}.start();
    }
    
    @Override
    protected void onResume() {
        Log.d(mTag,"onResume.");
		// Restores the scroll position saved by onPause, and resumes the shake listener if one
		// exists.
		if(sLastPosition!=0){
    		mEkpList.setSelection(sLastPosition);
    		System.out.println("jjjjjjjjjjj====="+sLastPosition);
    	}  
		if (mShaker != null) {
            mShaker.resume();
        }
        super.onResume();
        Log.i("CheckActivity","CheckActivity------->ListTabActivity Resumed ");
        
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
        Log.d(mTag,"onPause.");
        if (mShaker != null) {
            mShaker.pause();
        }
        super.onPause();
        // The first visible position is read after super.onPause, and onResume uses it.
        sLastPosition = mEkpList.getFirstVisiblePosition();
        Log.i("CheckActivity","CheckActivity------->ListTabActivity Paused ");
    }    

    @Override
    protected void onRestart() {
        Log.d(mTag,"onRestart.");
        super.onRestart();
        Log.i("CheckActivity","CheckActivity------->ListTabActivity Restarted ");
    }

    @Override
    protected void onStart() {
        Log.d(mTag,"onStart.");  
        super.onStart();
        Log.i("CheckActivity","CheckActivity------->ListTabActivity Started ");
    }

    /**
     * The FilterActivity static values are passed under the usual keys, nowpage, pagesize and
     * listTabUrl, in a raw map. The queued task has type 11.
     */
    public void doFilter(){   
        Log.d(mTag,"DOING Filter.");

		HashMap hm = new HashMap();
		hm.put("nowpage", FilterActivity.chosenOptions);
		hm.put("pagesize",FilterActivity.filterforlisturl);
		hm.put("listTabUrl", FilterActivity.FilterField);
		hm.put("activityName", "ListTabActivity");
		Task ts = new Task(11,hm);
		MainService.newTask(ts);
	}
    
    /**
     * Queues a task of type 12 with the search text. Its results are handled in refresh case 12.
     */
    public void doSearch(String searchdata){
        Log.d(mTag,"DOING Search.");

		HashMap<String,String> hm = new HashMap<String,String>();
		hm.put("searchdata",searchdata);
		hm.put("activityName", "ListTabActivity");
		Task ts = new Task(12,hm);
		MainService.newTask(ts);
	}
    
    @Override
    protected void onStop() {
        Log.i("CheckActivity","CheckActivity------->ListTabActivity Stoped ");
        super.onStop();
    }
    
  
	/**
	 * Stops both spinners and stamps the header with the current time in the pattern shown.
	 */
	private void onLoad() {
		mEkpList.stopRefresh();
		mEkpList.stopLoadMore();
		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日  HH:mm");
		String date = format.format(new Date());
		mEkpList.setRefreshTime(date);
	}



	/**
	 * After a delay of 3000 ms it requests page 1 and stops the spinner at once, without waiting
	 * for the type-4 result.
	 */
	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				flagtoflesh="bb";
				doRetrieve(); 
				onLoad();
			}
		}, 3000);	
	}



	/**
	 * After a delay of 3000 ms it either clears mIsMoreReturn and requests the next page, whose
	 * result stops the spinner in case 5, or it shows the no-more toast and stops the spinner
	 * here.
	 */
	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				flagtoflesh="bb";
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
	 * A new dialog is created only when none is showing. The dismiss listener sets the field to
	 * null so that the next call can show a fresh dialog. The back key can cancel the dialog, but
	 * a touch outside it cannot.
	 */
	private void showProgressDialog() {
		flagtoflesh="aa";
		if (mDialog == null) {

			mDialog = new ProgressDialog(this);
			mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDialog.setMessage("正在加载 ，请等待...");

			mDialog.setIndeterminate(false);
			mDialog.setCancelable(true);
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					mDialog = null;
				}
			});
			mDialog.show();
		}
		
	
       
    }
    
	

	/**
	 * Collects sCruuentUrlbuttons and sets the visibility of the function1 and function2 buttons
	 * by count. The first item opens its screen at once, chosen by type. The second item is added
	 * as a tab to tabHost with matching content.
	 */
	private void newbutton() {
		List<ButtonsItem> myAllButtons = new ArrayList<ButtonsItem>();
		Button buttons01 = (Button) this.findViewById(R.id.function1);
		Button buttons02 = (Button) this.findViewById(R.id.function2);
		
		 if(EmpApplication.sCruuentUrlbuttons!=null){
        System.out.println(EmpApplication.sCruuentUrlbuttons+"////////s/////EkpApplication.sCruuentUrlbuttons");
    	 for(int i=0;i<EmpApplication.sCruuentUrlbuttons.size();i++){
        	ButtonsItem buttonsitem02=EmpApplication.sCruuentUrlbuttons.get(i);
        	myAllButtons.add(buttonsitem02);
        }
    }
    	 System.out.println(myAllButtons+"/////////////myAllButtons"+myAllButtons.size()+"...>>>>>>>>>>>"+myAllButtons.size());
		 if(myAllButtons.size()==1){
				buttons01.setVisibility(View.VISIBLE);
				buttons02.setVisibility(View.INVISIBLE);
			}
			else if(myAllButtons.size()==2){ 
				buttons01.setVisibility(View.VISIBLE);
				buttons02.setVisibility(View.VISIBLE);
			}
			else if(myAllButtons.size()==0){
				buttons01.setVisibility(View.INVISIBLE); 
				buttons02.setVisibility(View.INVISIBLE);
			} 
		 // The first entry is acted on immediately. "doc" builds its URL from
		 // EmpApplication.sBaseURL plus the item URL, "list" opens SortListActivity, and "search"
		 // and "filter" pass the URL as an extra.
		 if(myAllButtons.size()>=1){   
			 
				buttons01.setVisibility(View.VISIBLE); 
				ButtonsItem buttonsitem1=myAllButtons.get(0);
				String icon=buttonsitem1.getButtonsIcon();
				String name=buttonsitem1.getButtonsName();
				String type=buttonsitem1.getButtonsType();
				String url=buttonsitem1.getButtonsUrl();
				System.out.println("..../////"+icon+"////"+name+"////"+type+"////"+url);
				if(type.equals("doc")){
					Intent intent1 = new Intent(this,DocActivity.class);
					intent1.putExtra("docUrl",String.valueOf(EmpApplication.sBaseURL)+url );
			     	intent1.putExtra("btnBackText", "退出"+name);
			     	intent1.putExtra("title", name);
					intent1.putExtra("agency","nomal");
					 this.startActivity(intent1);
					
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				}else if(type.equals("list")){
					Intent intent2 = new Intent(this,SortListActivity.class);
					intent2.putExtra("listTabUrl",url);
					intent2.putExtra("btnBackText", strTitle);
					intent2.putExtra("title", name);
					 this.startActivity(intent2);
					
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				}else if(type.equals("search")){
					Intent intent = new Intent();
					intent.setClass(this, SearchActivity.class);
					intent.putExtra("searchdata",url);  
					this.startActivity(intent); 
					
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				}else if(type.equals("filter")){
					Intent intent = new Intent();
					intent.setClass(this, FilterActivity.class);
					intent.putExtra("filterurl",url);  
		            this.startActivity(intent);
		            
		            overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				}
		 }  
		 if(myAllButtons.size()>=2){
				ButtonsItem buttonsitem1=myAllButtons.get(1);
				String icon=buttonsitem1.getButtonsIcon();
				String name=buttonsitem1.getButtonsName();
				String type=buttonsitem1.getButtonsType();
				String url=buttonsitem1.getButtonsUrl();
				System.out.println("..../////"+icon+"////"+name+"////"+type+"////"+url);
			if(type.equals("doc")){
						Intent intent1 = new Intent(this,DocActivity.class);
						intent1.putExtra("docUrl",String.valueOf(EmpApplication.sBaseURL)+url );
				     	intent1.putExtra("btnBackText", "退出"+name);
						intent1.putExtra("title", name);
						this.tabHost.addTab(tabHost.newTabSpec(name)
			                    .setIndicator(name)
			                    .setContent(intent1));
					}else if(type.equals("list")){
				     	Intent intent2 = new Intent(this,SortListActivity.class);
				    	intent2.putExtra("listTabUrl",url);
				    	EmpApplication.sCruuentButtons=null;
				    	EmpApplication.sCruuentUrlbuttons=null;
				    	intent2.putExtra("btnBackText", strTitle);
						intent2.putExtra("title", name);
							this.tabHost.addTab(tabHost.newTabSpec(name)
				                    .setIndicator(name)
				                    .setContent(intent2));

					}else if(type.equals("search")){
					Intent intent = new Intent();
					intent.setClass(this, SearchActivity.class);
					intent.putExtra("searchdata",url);  
						this.tabHost.addTab(tabHost.newTabSpec(name)
			                    .setIndicator(name , getResources().getDrawable(R.drawable.third))
			                    .setContent(intent));
					}else if(type.equals("filter")){
					Intent intent = new Intent();
					intent.setClass(this, FilterActivity.class);
					intent.putExtra("filterurl",url);  
						this.tabHost.addTab(tabHost.newTabSpec(name)
			                    .setIndicator(name)
			                    .setContent(intent));
					}
			} 
		} 
	
	@Override
	public void init() throws HttpException {
		
	}
	 
	/**
	 * The dialog is built on the parent activity when this screen is embedded in a group. It
	 * cannot be cancelled. OK logs out and resets the flag when case 4 set relogin to "yes", and
	 * otherwise it only closes the dialog.
	 */
	public void showMessageDialog(String meg){
		AlertDialog.Builder dialog = new AlertDialog.Builder(
				getParent()!=null?getParent():this);
		dialog.setTitle("提示");
		dialog.setMessage(meg);
		dialog.setCancelable(false);
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(EmpApplication.relogin=="yes"){
				ListTabActivity.this._logout();
				EmpApplication.relogin="no";
				}else{
					dialog.dismiss();
				}
			}
		});
		dialog.create().show();
	}
	
	
	/**
	 * Opens the create URL as a stand-alone DocActivity for a result. The back text is the current
	 * title shortened by TextHelper.omitString to 8.
	 */
	class NewButtonListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			Intent it = new Intent(ListTabActivity.this,DocActivity.class);
			it.putExtra("btnBackText", TextHelper.omitString(mTxtTitle.getText()
                    .toString(), 8));
			it.putExtra("docUrl", NetUtil.getEkpUrl(createurl));
			it.putExtra("agency", "nomal");  
			startActivityForResult(it, REQUEST_CODE_LAUNCH_ACTIVITY);
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		}

		
	}

}
