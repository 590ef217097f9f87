/*
 * Network helpers: a connectivity check, a URL syntax check, and resolution of server-relative
 * URLs against EmpApplication.sBaseURL.
 */
package com.selnotix.emp.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.selnotix.emp.android.app.EmpApplication;

import java.net.MalformedURLException;
import java.net.URL;

public class NetUtil {

	/** 是否有可用的网络连接 */
	public static boolean checkNet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 是否是一个合法的地址 */
	public static boolean checkUrl(String url) {
		try {
			// This checks only the syntax and a known protocol; no connection is made.
			new URL(url);
			return true;
		} catch (MalformedURLException e) {
			return false;
		}
	}

	/** 不以 http: 或 https: 开头的地址放在服务器地址下 */
	public static String getEkpUrl(String url) {
		if (TextUtils.isEmpty(url) || url.startsWith("http:") || url.startsWith("https:")) {
			return url;
		}
		return EmpApplication.sBaseURL + url;
	}
}
