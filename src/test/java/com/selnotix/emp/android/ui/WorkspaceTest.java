/*
 * Robolectric tests of the workspace MainActivity reached after signing in as alice through the
 * emphost Host, which boots before each test. Modules are opened by clicking their position in
 * R.id.gridview and waiting for a new instance of the expected activity. Badges are read from the
 * grid's item views. Other tests cover the search and settings icons, the per-name icon URL map in
 * EmpApplication.sAllIconsUrl, and how a refresh started from btnExit reacts to changed counts and
 * to an answer that asks for a new login.
 */
package com.selnotix.emp.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.readystatesoftware.viewbadger.BadgeView;
import com.selnotix.emp.android.api.http.HttpClient;
import com.selnotix.emp.android.app.EmpApplication;
import com.selnotix.emp.android.logic.MainService;
import com.selnotix.emp.android.model.IconInfo;

import emphost.Host;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WorkspaceTest {

	/**
	 * Set in signIn before each test; every helper below reads the grid from it.
	 */
	private MainActivity main;

	@Before
	public void signIn() {
		Host.boot();
		Host.signIn("alice", "alice123");
		main = Host.find(MainActivity.class);
	}

	/** Taps the module at that position of the grid and runs until a new screen of that class opens. */
	private <T extends Activity> T open(int position, Class<T> cls) {
		// The instance found before the click is remembered. A second module of the same class,
		// such as the ListTabActivity at positions 0, 1 and 5, therefore counts only once a
		// different instance appears.
		T before = Host.find(cls);
		((GridView) main.findViewById(R.id.gridview)).performItemClick(null, position, position);
		Host.runUntil(() -> Host.find(cls) != before, 30000);
		return Host.find(cls);
	}

	private BadgeView badge(int position) {
		// GridView.getChildAt counts visible children, so the index matches the item position only
		// while the grid shows from its first item.
		return find((ViewGroup) ((GridView) main.findViewById(R.id.gridview)).getChildAt(position), BadgeView.class);
	}

	private static <T> T find(ViewGroup group, Class<T> cls) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			// The search is depth-first: a match inside a nested group is returned before later
			// siblings are checked. It returns null when nothing in the tree is of that class.
			if (cls.isInstance(child)) {
				return cls.cast(child);
			}
			if (child instanceof ViewGroup && find((ViewGroup) child, cls) != null) {
				return find((ViewGroup) child, cls);
			}
		}
		return null;
	}

	private static CharSequence title(Activity list) {
		return ((TextView) list.findViewById(R.id.title_left).findViewById(R.id.textView)).getText();
	}

	@Test
	public void opensEachKindOfModule() {
		String base = EmpApplication.sBaseURL;
		// Positions 0 to 5 cover list, document, app download and tab modules. The list screens
		// are told apart only by their title text.
		assertEquals("流程管理", title(open(0, ListTabActivity.class)));
		assertEquals("新闻公告", title(open(1, ListTabActivity.class)));
		// Document modules hand their page to DocActivity in the docUrl extra, built from sBaseURL
		// plus the menu's path.
		assertEquals(base + "/third/pda/doc.jsp?id=about", open(2, DocActivity.class).getIntent().getStringExtra("docUrl"));
		assertEquals(base + "/third/pda/app_download.jsp?app=attendance", open(3, DocActivity.class).getIntent().getStringExtra("docUrl"));
		TabHost tabs = open(4, AgencyActivity.class).getTabHost();
		for (String tab : new String[] {"最新文档", "文档分类", "知识搜索", "使用指南"}) {
			assertNotNull(shadowOf(tabs).getSpecByTag(tab));
		}
		assertEquals("会议管理", title(open(5, ListTabActivity.class)));
	}

	@Test
	public void moduleOfASingleTabOpensIt() {
		// With module 4's tab URL narrowed to a single module, AgencyActivity still opens and
		// carries that one tab.
		EmpApplication.sMenuInfo.getMenus().get(4).setTaburl("/third/pda/tabs.jsp?module=guide");
		TabHost tabs = open(4, AgencyActivity.class).getTabHost();
		assertNotNull(shadowOf(tabs).getSpecByTag("使用指南"));
	}

	@Test
	public void showsTheServersIconsByName() {
		GridView grid = main.findViewById(R.id.gridview);
		ImageView icon = grid.getChildAt(0).findViewById(R.id.ItemImage);
		// Icons are keyed by file name and mapped to sBaseURL plus the server's path.
		assertEquals(EmpApplication.sBaseURL + "/third/pda/img/workflow.png", EmpApplication.sAllIconsUrl.get("workflow.png"));
		Host.runUntil(() -> icon.getDrawable() instanceof BitmapDrawable, 10000);
		// The image loads asynchronously. The test waits until a BitmapDrawable is set, then
		// checks the width of its bitmap.
		assertEquals(48, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void tabsAnsweredWithoutSessionKeepTheServersMessageForTheNextRefresh() {
		// Clearing the cookie store drops the session cookie. The tabs request is then answered as
		// a timed-out login, and its message is kept in mainreflesh.
		HttpClient.getCookieStore().clear();
		open(4, AgencyActivity.class);
		assertEquals("登录已超时请重新登录", EmpApplication.mainreflesh);
	}

	@Test
	public void iconsOpenSearchAndSettings() {
		main.findViewById(R.id.searchimage).performClick();
		assertEquals("", Host.runUntilTop(SearchActivity.class, 5000).getIntent().getStringExtra("modelName"));
		main.findViewById(R.id.settingicon).performClick();
		assertTrue(Host.runUntilTop(SettingActivity.class, 5000).getIntent().getBooleanExtra("logined", false));
	}

	@Test
	public void refreshShowsTheChangedCount() throws Exception {
		// The badge starts at 12. Fetching one document through the API before the refresh is
		// expected to bring it down to 11.
		assertEquals("12", badge(0).getText().toString());
		EmpApplication.sApi.getDocDetailUrl(EmpApplication.sBaseURL + "/third/pda/doc.jsp?id=t03");
		main.findViewById(R.id.btnExit).performClick();
		// The test polls until the count changes, because the refresh triggered by btnExit
		// completes asynchronously.
		Host.runUntil(() -> "11".equals(badge(0).getText().toString()), 10000);
		assertTrue(badge(0).isShown());
	}

	@Test
	public void reloginAnswerShowsItsMessageAndSignsOut() {
		// Logging out through the API ends the session, so the refresh triggered by btnExit gets
		// an answer asking for a new login.
		EmpApplication.sApi.getLogout(EmpApplication.sBaseURL + "/logout.jsp");
		main.findViewById(R.id.btnExit).performClick();
		Host.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("登录已超时请重新登录", shadowOf(dialog).getMessage().toString());
		// Accepting the dialog must open LoginActivity with reload set to yes and finish the
		// workspace.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("yes", Host.runUntilTop(LoginActivity.class, 10000).getIntent().getStringExtra("reload"));
		assertTrue(main.isFinishing());
	}

	@Test
	public void tabModuleWithoutTabsShowsTheFailure() {
		// Module 4 is pointed at a module that has no tabs. The failure dialog must appear, and no
		// AgencyActivity may open.
		EmpApplication.sMenuInfo.getMenus().get(4).setTaburl("/third/pda/tabs.jsp?module=topics");
		((GridView) main.findViewById(R.id.gridview)).performItemClick(null, 4, 4);
		Host.runUntil(() -> "获取数据失败,请检查网络连接".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 10000);
		assertNull(Host.find(AgencyActivity.class));
	}

	@Test
	public void anIconThatTheServerNamesIsFoundUnderThatName() throws Exception {
		MainService.sIconInfo = new IconInfo(new JSONObject("{\"logoUrl\":\"/img/logo.png\",\"loadingUrl\":\"/img/loading.png\","
				+ "\"backgroudUrl\":\"/img/bg.png\",\"bannerUrl\":\"/img/banner.png\",\"icons\":[{\"url\":\"/img/t.png\",\"name\":\"todo.png\"}]}"));
		MainService.getIconsByIconInfo();
		assertEquals(EmpApplication.sBaseURL + "/img/t.png", EmpApplication.sAllIconsUrl.get("todo.png"));
	}
}
