/*
 * Application entry point that keeps app-wide state in static fields: preferences, the API object,
 * the shared image loader, server URLs, and the current user, menu and filter data. onCreate fills
 * the preference, loader and API fields, then calls RefreshPreference. RefreshPreference derives
 * the server base URL, the pdacfg page URL and the update-descriptor URL from preferences. These
 * statics are null until onCreate runs, so getMyselfName, getUpdate and RefreshPreference rely on
 * it having run first.
 */
package com.selnotix.emp.android.app;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.selnotix.emp.android.api.EmpApi;
import com.selnotix.emp.android.model.ButtonsItem;
import com.selnotix.emp.android.model.Filterslist;
import com.selnotix.emp.android.model.MenuInfo;
import com.selnotix.emp.android.model.OptionsItem;
import com.selnotix.emp.android.model.SubMenuItem;
import com.selnotix.emp.android.model.User;
import com.selnotix.emp.android.update.UpdateInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EmpApplication extends Application {

	public static final String DEFAULT_UPDATE_URL = "http://updates.example/Solution/Mobile/download/emp_ver.xml";

	public static SharedPreferences sPref;
	public static EmpApi sApi;
	/**
	 * SimpleImageLoader and SimpleTextViewLoader read this field and do nothing while it is null.
	 */
	public static LazyImageLoader sImageLoader;
	public static String sBaseURL;
	public static String sPdacfgUrl;
	public static String sUpdateVersionXmlUrl;
	public static boolean sIsUsedServerIcons = true;

	public static User sMyself;
	public static MenuInfo sMenuInfo;
	public static UpdateInfo info;
	public static HashMap<String, String> sAllIconsUrl = new HashMap<String, String>();

	// 当前菜单、按钮和筛选的状态
	public static List<SubMenuItem> sCruuentSubMenus;
	public static List<SubMenuItem> tabmenu;
	public static List<ButtonsItem> sCruuentButtons;
	public static List<ButtonsItem> sCruuentUrlbuttons;
	public static List<Filterslist> sCruuentfilterinfo;
	public static List<OptionsItem> sCruuentOptions = new ArrayList<OptionsItem>();
	public static List<String> flagUrl = new ArrayList<String>();
	public static String title;

	public static String relogin;
	public static String mainreflesh;
	public static String doclogin;

	@Override
	public void onCreate() {
		super.onCreate();
		// Must be set before RefreshPreference, which reads it.
		sPref = PreferenceManager.getDefaultSharedPreferences(this);
		sImageLoader = new LazyImageLoader();
		sApi = EmpApi.getInstance(this);
		RefreshPreference();
	}

	/** 按 ekp_url 设置重新计算服务器地址：缺少协议时加 http:// */
	public static void RefreshPreference() {
		String url = sPref.getString("ekp_url", "");
		if (url.length() == 0) {
			url = "http://ekp.example:88/ekp";
		} else if (!url.startsWith("http://") && !url.startsWith("https://")) {
			url = "http://" + url;
		}
		sBaseURL = url;
		sPdacfgUrl = url + "/third/pda/resource/html/pdacfg.html";
		sUpdateVersionXmlUrl = sPref.getString("update_url", DEFAULT_UPDATE_URL);
	}

	public static String getMyselfName(boolean saved) {
		// When saved is true, or no user is set yet, this reads the stored screen name, which is
		// empty when none is stored.
		if (saved || sMyself == null) {
			return sPref.getString("current_user_screenname", "");
		}
		return sMyself.getUsername();
	}

	public static String getUpdate() {
		return sPref.getString("update_date", "");
	}
}
