// Stand-in for the androidpn client's ServiceManager (not served by any registry): registers this device under a name of its own kept across starts.
package org.androidpn.client;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class ServiceManager {

	private static final String PREFS_NAME = "androidpn";
	private static final String KEY_USERNAME = "username";

	private final Context mContext;

	public ServiceManager(Context context) {
		mContext = context;
	}

	public void setNotificationIcon(int iconId) {
	}

	public void startService() {
		Constants.xmppManager = new XmppManager(username());
	}

	public void stopService() {
		Constants.xmppManager = null;
	}

	private String username() {
		SharedPreferences prefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String username = prefs.getString(KEY_USERNAME, null);
		if (username == null) {
			username = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString(KEY_USERNAME, username).commit();
		}
		return username;
	}
}
