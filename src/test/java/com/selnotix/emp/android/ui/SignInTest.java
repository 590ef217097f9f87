/*
 * Covers signing in under Robolectric against the server reached through Host. The cases are plain
 * and two-step logins, a remembered user, and refusals for an empty password or a wrong one. They
 * also include a server configuration that cannot be read, a missing or unreachable server
 * address, and the keyboard and result handling around the submit button. Outcomes are read from
 * the workspace's user-name label, the latest dialog's message or the latest toast.
 */
package com.selnotix.emp.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selnotix.emp.android.app.EmpApplication;

import emphost.Host;

import java.net.ServerSocket;

import org.androidpn.client.Constants;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	@Before
	public void boot() {
		Host.boot();
	}

	private static String userName(MainActivity main) {
		// The label holds the display name after a " | " prefix.
		return ((TextView) main.findViewById(R.id.txtUserName)).getText().toString();
	}

	private static String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void signsInAndReachesTheWorkspaceWithTheDeviceRegistered() {
		Host.signIn("alice", "alice123");
		assertEquals(" | Alice Wang", userName(Host.find(MainActivity.class)));
		// The device is registered on the server under the push client's user name.
		assertTrue(Host.server.registeredDevices().contains(Constants.xmppManager.getUsername()));
	}

	@Test
	public void twoStepLoginCompletesAtTheCookieUrl() {
		Host.signIn("bob", "bob123");
		assertEquals(" | Bob Li", userName(Host.find(MainActivity.class)));
	}

	@Test
	public void rememberedUserIsFilledInAndSignedInAgain() {
		EmpApplication.sPref.edit().putString("rememberme", "true").putBoolean("use_autologin", true)
				.putString("username", "carol").putString("password", "carol123").commit();
		// Remember, auto-login and saved credentials make login fill the name field and sign in
		// without a tap.
		LoginActivity login = Host.launch(LoginActivity.class, new Intent(Intent.ACTION_MAIN));
		assertEquals("carol", ((EditText) login.findViewById(R.id.loginUserNameEdit)).getText().toString());
		Host.runUntil(() -> Host.find(MainActivity.class) != null, 60000);
		assertEquals(" | Carol Zhang", userName(Host.find(MainActivity.class)));
	}

	@Test
	public void emptyPasswordIsRefusedWithAToast() {
		LoginActivity login = Host.launch(LoginActivity.class, new Intent(Intent.ACTION_MAIN));
		((EditText) login.findViewById(R.id.loginUserNameEdit)).setText("alice");
		// With only the name filled, the empty password is refused by a toast, and no LogoActivity
		// is started.
		login.findViewById(R.id.loginSubmit).performClick();
		Host.step();
		assertEquals(login.getString(R.string.login_status_null_username_or_password), ShadowToast.getTextOfLatestToast());
		assertNull(Host.find(LogoActivity.class));
	}

	@Test
	public void wrongPasswordShowsTheServersMessageOnTheLoginScreen() {
		Host.signIn("alice", "wrong");
		// The server's refusal text appears in a dialog, and the workspace never opens.
		assertEquals("用户名或密码错误", dialogMessage());
		assertNull(Host.find(MainActivity.class));
	}

	@Test
	public void serverConfigurationThatCannotBeReadEndsTheSignInWithTheNetworkError() {
		LoginActivity login = Host.signIn("erin", "erin123");
		// For this account the server configuration cannot be read, so sign-in stops with the
		// generic network error.
		assertEquals(login.getString(R.string.net_error), dialogMessage());
		assertNull(Host.find(MainActivity.class));
	}

	@Test
	public void noServerAddressOpensSettings() {
		// An empty stored address makes login open settings and show a long toast.
		EmpApplication.sPref.edit().putString("ekp_url", "").commit();
		LoginActivity login = Host.launch(LoginActivity.class, new Intent(Intent.ACTION_MAIN));
		Host.step();
		assertNotNull(Host.find(SettingActivity.class));
		assertEquals(login.getString(R.string.login_status_null), ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
	}

	@Test
	public void signInHidesTheKeyboardAndBackingOutOfTheSplashLeavesTheFormReady() {
		LoginActivity login = Host.launch(LoginActivity.class, new Intent(Intent.ACTION_MAIN));
		EditText name = login.findViewById(R.id.loginUserNameEdit);
		InputMethodManager keyboard = (InputMethodManager) login.getSystemService(Context.INPUT_METHOD_SERVICE);
		keyboard.showSoftInput(name, 0);
		name.setText("alice");
		((EditText) login.findViewById(R.id.loginPasswordEdit)).setText("alice123");
		login.findViewById(R.id.loginSubmit).performClick();
		// Submitting hides the soft keyboard that was shown just before.
		assertFalse(shadowOf(keyboard).isSoftInputVisible());

		IntentForResult splash = shadowOf(login).getNextStartedActivityForResult();
		// Cancelling the activity started for result shows no toast and leaves the submit button
		// enabled.
		shadowOf(login).receiveResult(splash.intent, Activity.RESULT_CANCELED, null);
		assertNull(ShadowToast.getLatestToast());
		assertTrue(login.findViewById(R.id.loginSubmit).isEnabled());
	}

	@Test
	public void serverThatDoesNotAnswerGivesTheConnectionError() throws Exception {
		int closedPort;
		// Port 0 lets the system pick a free port; the socket closes when the try block ends, so
		// nothing listens there afterwards.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		EmpApplication.sPref.edit().putString("ekp_url", "http://127.0.0.1:" + closedPort + "/ekp").commit();
		EmpApplication.RefreshPreference();
		Host.signIn("alice", "alice123");
		assertEquals("连接失败，请检查网络设置后重连.", dialogMessage());
	}

	@Test
	public void sevenCharacterAddressWithoutProtocolIsCheckedAsHttp() {
		String address = "0:" + Host.server.port(); // this machine, without the /ekp path
		// Only a five-digit port makes the address exactly seven characters, which this test
		// depends on.
		assertEquals(7, address.length());
		EmpApplication.sPref.edit().putString("ekp_url", address).commit();
		EmpApplication.RefreshPreference();
		Host.signIn("alice", "alice123");
		assertEquals("连接失败，请检查网络设置后重连.", dialogMessage());
		// The configuration page was requested as plain http at this host's root, without /ekp,
		// and the connection error still follows.
		assertTrue(Host.server.requestLog().contains("GET /third/pda/resource/html/pdacfg.html"));
	}
}
