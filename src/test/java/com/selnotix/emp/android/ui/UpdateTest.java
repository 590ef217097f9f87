/*
 * Robolectric tests of the app's update flow, driven end to end through the emphost Host. Before
 * each test the host boots, the update_url preference is pointed at a description file on the
 * host's local server, and external storage is marked mounted. Each test then signs in and meets
 * the update in one of two ways: as the AutoUpdate prompt that opens by itself, or through the
 * manual check reached from the workspace's settings icon. Screens are driven by clicking views
 * found by their visible text, and the host is run until a condition holds. Downloads are checked
 * byte for byte against the server's apk, and failures are checked by their toast.
 */
package com.selnotix.emp.android.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selnotix.emp.android.app.EmpApplication;
import com.selnotix.emp.android.logic.MainService;

import emphost.Host;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	/**
	 * Release notes that the offered version must show unchanged in update_notes, both in the
	 * automatic prompt and in the manual check.
	 */
	private static final String NOTES = "1. 新增会议管理模块\n2. 待办支持筛选\n3. 修复若干问题";

	@Before
	public void boot() {
		Host.boot();
		// Every test starts with the description that offers version 2.0. A test that wants
		// another description calls useUpdateDescription again before signing in, so the check
		// made at sign-in already uses it.
		useUpdateDescription("emp_ver.xml");
		// downloadUpdate looks for the apk under external storage, so the storage state is set to
		// mounted before any download starts.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Taps 立即更新 and runs until the download ends (its progress bar hidden); returns the saved apk. */
	private static File downloadUpdate(Activity prompt) {
		tap(prompt, "立即更新");
		// Confirms that the tap opened the progress dialog before the progress bar is looked up in
		// that same latest dialog.
		assertEquals("版本更新中....", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		ProgressBar progress = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.pb_update_progress);
		// A hidden progress bar is taken as the end of the download, and the file is read only
		// after this point.
		Host.runUntil(() -> progress.getVisibility() == View.INVISIBLE, 10000);
		return new File(Environment.getExternalStorageDirectory(), "updateApkFile/SelnotixEMP.apk");
	}

	/** Taps 立即更新 with the apk gone from the server; runs until the progress dialog closes. */
	private static void failDownload(Activity prompt) {
		// The field is set after the prompt is already showing, so only this tap's download URL is
		// replaced; the description itself still loads normally.
		ReflectionHelpers.setField(EmpApplication.info, "downloadURL", "http://127.0.0.1:" + Host.server.port() + "/Solution/Mobile/download/gone.apk");
		tap(prompt, "立即更新");
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		Host.runUntil(() -> !progress.isShowing(), 10000);
		assertEquals(prompt.getString(R.string.down_error), ShadowToast.getTextOfLatestToast());
	}

	private static void useUpdateDescription(String file) {
		// The value is committed synchronously before RefreshPreference runs, so the refresh reads
		// the new URL.
		EmpApplication.sPref.edit().putString("update_url", "http://127.0.0.1:" + Host.server.port() + "/Solution/Mobile/download/" + file).commit();
		EmpApplication.RefreshPreference();
	}

	/** Runs until the workspace's version check (task 9) has come back to the main looper. */
	private static void finishVersionCheck() {
		List<?> tasks = ReflectionHelpers.getStaticField(MainService.class, "sAllTask");
		Host.runUntil(tasks::isEmpty, 10000);
		// An empty task list is not enough on its own; one more step handles whatever the task
		// posted back to the main looper.
		Host.step();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static View withText(View view, String text) {
		// Depth-first search for the first TextView whose whole text equals the given text. It
		// returns null when nothing matches, which makes tap throw a NullPointerException.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = withText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void tap(Activity activity, String text) {
		withText(activity.getWindow().getDecorView(), text).performClick();
	}

	private static Activity openManualCheck() {
		Host.find(MainActivity.class).findViewById(R.id.settingicon).performClick();
		SettingActivity settings = Host.runUntilTop(SettingActivity.class, 10000);
		settings.findViewById(R.id.check_relativelayout).performClick();
		Host.step();
		HandCheck check = Host.find(HandCheck.class);
		// The manual check either finishes (nothing to offer, or an error shown as a toast) or
		// lays out update_title for a new version. The activity is returned in both cases, and the
		// caller tells the two apart.
		Host.runUntil(() -> check.isFinishing() || check.findViewById(R.id.update_title) != null, 10000);
		return check;
	}

	private static String today() {
		// Formatted in the JVM's default time zone, in the same form the tests expect to find in
		// update_date.
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}

	@Test
	public void newVersionIsOfferedAtSignInAndItsApkDownloaded() throws Exception {
		Host.installViewer("com.android.packageinstaller", "application/vnd.android.package-archive");
		Host.signIn("alice", "alice123");
		AutoUpdate update = Host.runUntilTop(AutoUpdate.class, 10000);
		// The title is the version_update string followed by the version taken from emp_ver.xml.
		assertEquals(update.getString(R.string.version_update) + "2.0", text(update, R.id.update_title));
		assertEquals(NOTES, text(update, R.id.update_notes));

		File apk = downloadUpdate(update);
		// Byte-for-byte comparison with the apk the server handed out.
		assertArrayEquals(Host.server.apkBytes(), Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void currentVersionIsNotOfferedAndTheManualCheckSaysSo() {
		useUpdateDescription("emp_ver_current.xml");
		Host.signIn("alice", "alice123");
		finishVersionCheck();
		// The request log proves the description was fetched, so the missing AutoUpdate means the
		// check ran and offered nothing.
		assertTrue(Host.server.requestLog().contains("GET /Solution/Mobile/download/emp_ver_current.xml"));
		assertNull(Host.find(AutoUpdate.class));

		Activity check = openManualCheck();
		assertEquals("没有需要更新的版本", ShadowToast.getTextOfLatestToast());
		assertTrue(check.isFinishing());
	}

	@Test
	public void manualCheckWithoutAnUpdateDescriptionSaysSo() {
		useUpdateDescription("emp_ver_gone.xml");
		Host.signIn("alice", "alice123");
		finishVersionCheck();

		Activity check = openManualCheck();
		assertEquals(check.getString(R.string.unable_to_get_software_version), ShadowToast.getTextOfLatestToast());
		assertTrue(check.isFinishing());
	}

	@Test
	public void laterPutsThePromptOffForToday() {
		Host.signIn("alice", "alice123");
		AutoUpdate update = Host.runUntilTop(AutoUpdate.class, 10000);
		tap(update, "以后再说");
		// Tapping this button stores today's date in update_date and finishes the prompt.
		assertEquals(today(), EmpApplication.sPref.getString("update_date", ""));
		assertTrue(update.isFinishing());

		Host.find(MainActivity.class).doCheckSoftwareVersion();
		finishVersionCheck();
		// After a fresh check, Host.find still yields the finishing prompt, so no second
		// AutoUpdate was opened on the same day.
		assertEquals(update, Host.find(AutoUpdate.class));
	}

	@Test
	public void manualCheckShowsTheNotesOfANewVersionAndDownloadsIt() throws Exception {
		Host.installViewer("com.android.packageinstaller", "application/vnd.android.package-archive");
		// Putting today's date in update_date before sign-in keeps the automatic prompt away,
		// while the manual check still offers the version.
		EmpApplication.sPref.edit().putString("update_date", today()).commit();
		Host.signIn("alice", "alice123");
		finishVersionCheck();
		assertNull(Host.find(AutoUpdate.class));

		Activity check = openManualCheck();
		assertEquals(check.getString(R.string.version_update) + "2.0", text(check, R.id.update_title));
		assertEquals(NOTES, text(check, R.id.update_notes));

		File apk = downloadUpdate(check);
		assertArrayEquals(Host.server.apkBytes(), Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void downloadThatFailsClosesItsProgressAndSaysSo() {
		Host.signIn("alice", "alice123");
		AutoUpdate update = Host.runUntilTop(AutoUpdate.class, 10000);
		failDownload(update);
		// Dismisses the prompt, then repeats the failure through the manual check, which must also
		// close its progress dialog and show the same toast. failDownload replaces the URL again
		// on each call.
		tap(update, "以后再说");

		failDownload(openManualCheck());
	}
}
