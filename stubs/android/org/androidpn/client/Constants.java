// Stand-in for the androidpn client's Constants (not served by any registry): the running push client's XmppManager.
package org.androidpn.client;

public class Constants {

	public static XmppManager xmppManager;
}
