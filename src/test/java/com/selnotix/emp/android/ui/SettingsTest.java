/*
 * Exercises the settings screen and the workspace menu against the server reached through Host. It
 * covers cancelled and saved changes to the server address and switches, the auto-login and
 * remember switches, and the about page. It also covers signing out, exiting, and what follows
 * when a session ends. Results are checked directly in EmpApplication.sPref and through the
 * server's login, logout and device counts.
 */
package com.selnotix.emp.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.selnotix.emp.android.app.EmpApplication;
import com.selnotix.emp.android.logic.MainService;

import emphost.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Before
	public void boot() {
		Host.boot();
	}

	@Test
	public void savedAddressAndSwitchesAreUsedByTheNextSignIn() {
		String address = Host.server.baseUrl();
		// Seeds an address and logo url, so that cancelling and saving can be told apart
		// afterwards.
		EmpApplication.sPref.edit().putString("ekp_url", "127.0.0.1:1/ekp").putString("logo_bg_url", "/old/logo.png").commit();
		LoginActivity login = Host.launch(LoginActivity.class, new Intent(Intent.ACTION_MAIN));
		login.findViewById(R.id.settingbutton).performClick();
		SettingActivity settings = Host.runUntilTop(SettingActivity.class, 5000);
		((EditText) settings.findViewById(R.id.ekp_url)).setText("http://nowhere.example/ekp");
		settings.findViewById(R.id.main_myslipswitch_pull_note).performClick();
		// Cancel keeps the stored address, even though the field and a switch were changed.
		settings.findViewById(R.id.canclesetting).performClick();
		Host.runUntilTop(LoginActivity.class, 5000);
		assertEquals("127.0.0.1:1/ekp", EmpApplication.sPref.getString("ekp_url", ""));

		login.findViewById(R.id.settingbutton).performClick();
		settings = Host.runUntilTop(SettingActivity.class, 5000);
		((EditText) settings.findViewById(R.id.ekp_url)).setText(address);
		settings.findViewById(R.id.main_myslipswitch_pull_note).performClick();
		// Saving the new address clears logo_bg_url to an empty string, and the toggled pull-note
		// switch stores check_message as false.
		settings.findViewById(R.id.savesetting).performClick();
		Host.runUntilTop(LoginActivity.class, 5000);
		assertEquals("", EmpApplication.sPref.getString("logo_bg_url", null));
		assertFalse(EmpApplication.sPref.getBoolean("check_message", true));

		((EditText) login.findViewById(R.id.loginUserNameEdit)).setText("alice");
		((EditText) login.findViewById(R.id.loginPasswordEdit)).setText("alice123");
		login.findViewById(R.id.loginSubmit).performClick();
		Host.runUntil(() -> Host.find(MainActivity.class) != null, 30000);
		// Sign-in then uses the saved address as the base URL, and with check_message off no
		// device is registered on the server.
		assertEquals(address, EmpApplication.sBaseURL);
		assertTrue(Host.server.registeredDevices().isEmpty());
	}

	@Test
	public void autoLoginAndRememberSwitchesAreSavedApartAndSignInOnTheNextStart() {
		Host.signIn("carol", "carol123");
		SettingActivity settings = Host.launch(SettingActivity.class, new Intent());
		// Toggling only the auto-login switch saves use_autologin as true, while rememberme stays
		// the string false; the first is a boolean, the second a string.
		settings.findViewById(R.id.main_myslipswitch).performClick();
		settings.findViewById(R.id.savesetting).performClick();
		assertTrue(EmpApplication.sPref.getBoolean("use_autologin", false));
		assertEquals("false", EmpApplication.sPref.getString("rememberme", ""));

		settings = Host.launch(SettingActivity.class, new Intent());
		settings.findViewById(R.id.main_myslipswitch_remember_pass).performClick();
		settings.findViewById(R.id.savesetting).performClick();
		assertEquals("true", EmpApplication.sPref.getString("rememberme", ""));
		int logins = Host.server.loginCount();
		// With both switches on, launching the login screen signs in again without input; this
		// shows as a rise in the login count with the workspace on top.
		Host.launch(LoginActivity.class, new Intent(Intent.ACTION_MAIN));
		Host.runUntil(() -> Host.server.loginCount() > logins && Host.top() instanceof MainActivity, 30000);
	}

	@Test
	public void aboutRowShowsTheAppAndItsVersion() {
		SettingActivity settings = Host.launch(SettingActivity.class, new Intent());
		settings.findViewById(R.id.aboutrelativelayout).performClick();
		AboutActivity about = Host.runUntilTop(AboutActivity.class, 5000);
		assertEquals("Selnotix EMP 版本1.0", ((TextView) about.findViewById(R.id.version)).getText().toString());
	}

	@Test
	public void signingOutCallsTheServersLogoutAndReturnsToLogin() {
		Host.signIn("alice", "alice123");
		MainActivity main = Host.find(MainActivity.class);
		// Menu item 1 opens the sign-out question; cancel returns to the same workspace, and exit
		// opens login with reload=yes.
		shadowOf(main).clickMenuItem(1);
		LogOutActivity ask = Host.runUntilTop(LogOutActivity.class, 5000);
		ask.cancel(null);
		assertEquals(main, Host.runUntilTop(MainActivity.class, 5000));
		shadowOf(main).clickMenuItem(1);
		Host.runUntilTop(LogOutActivity.class, 5000).exit(null);
		assertEquals("yes", Host.runUntilTop(LoginActivity.class, 5000).getIntent().getStringExtra("reload"));

		int logouts = Host.server.logoutCount();
		((GridView) main.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
		shadowOf(Host.runUntilTop(ListTabActivity.class, 10000)).clickMenuItem(1);
		Host.runUntil(() -> Host.server.logoutCount() > logouts, 5000);
		Host.runUntilTop(LoginActivity.class, 5000);
		assertTrue(main.isFinishing());
	}

	@Test
	public void exitClosesTheScreensAndStopsTheService() {
		Host.signIn("alice", "alice123");
		MainActivity main = Host.find(MainActivity.class);
		// Menu item 4 opens the exit question; exitbutton1 returns to the workspace, while
		// exitbutton0 clears MainService.sIsrun and finishes the workspace.
		shadowOf(main).clickMenuItem(4);
		Host.runUntilTop(ExitActivity.class, 5000).exitbutton1(null);
		assertEquals(main, Host.runUntilTop(MainActivity.class, 5000));
		shadowOf(main).clickMenuItem(4);
		Host.runUntilTop(ExitActivity.class, 5000).exitbutton0(null);
		Host.runUntil(() -> !MainService.sIsrun, 5000);
		assertTrue(main.isFinishing());
	}

	@Test
	public void sessionEndSignsInAgainWhenRemembered() {
		// With remember and auto-login on, the end of the session brings a new login while the
		// workspace stays open.
		EmpApplication.sPref.edit().putString("rememberme", "true").putBoolean("use_autologin", true).commit();
		Host.signIn("dave", "dave123");
		int logins = Host.server.loginCount();
		Host.runUntil(() -> Host.server.loginCount() > logins, 10000);
		assertFalse(Host.find(MainActivity.class).isFinishing());
	}

	@Test
	public void sessionEndSignsOutOtherwise() {
		Host.signIn("dave", "dave123");
		assertNotNull(Host.find(MainActivity.class));
		// Without those switches, the end of the session finishes the workspace and opens login
		// with reload=yes.
		Host.runUntil(() -> Host.find(MainActivity.class).isFinishing(), 10000);
		assertEquals("yes", Host.runUntilTop(LoginActivity.class, 5000).getIntent().getStringExtra("reload"));
	}
}
