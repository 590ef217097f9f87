// Stand-in for the androidpn client's XmppManager (not served by any registry): holds the name this device is registered under.
package org.androidpn.client;

public class XmppManager {

	private final String mUsername;

	XmppManager(String username) {
		mUsername = username;
	}

	public String getUsername() {
		return mUsername;
	}
}
