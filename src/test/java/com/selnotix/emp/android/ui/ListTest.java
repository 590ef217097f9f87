/*
 * Drives the list screens under Robolectric against the server reached through Host.server. Each
 * test signs in, opens a module from the workspace grid, and checks what the list screen shows:
 * rows, paging, sub-menu buttons or categories, opening a document, and session expiry. The
 * helpers turn adapter positions into document rows by skipping the header at position 0 and the
 * footer at the last position. They also count list requests in the server's log, so a test can
 * tell whether a tap reached the server. Host.boot runs before each test, and the tests wait with
 * Host.runUntil because rows and counts show up only after a tap.
 */
package com.selnotix.emp.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotix.emp.android.api.http.HttpClient;
import com.selnotix.emp.android.app.EmpApplication;
import com.selnotix.emp.android.model.DocItem;
import com.selnotix.emp.android.model.MenuItem;
import com.selnotix.emp.android.model.SubMenuItem;
import com.selnotix.emp.android.ui.module.DocItemArrayAdapter;

import emphost.Host;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ListTest {

	// modules in the order of data.json's menus
	private static final int WORKFLOW = 0, NEWS = 1;

	@Before
	public void boot() {
		Host.boot();
	}

	/** Taps a module of the workspace and waits for its list's first page. */
	private static ListTabActivity openModule(int position) {
		GridView grid = Host.find(MainActivity.class).findViewById(R.id.gridview);
		// Binds a fresh cell for the position and clicks it, passing the position again as the row
		// id.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		ListTabActivity screen = Host.runUntilTop(ListTabActivity.class, 20000);
		// Waiting for at least one row keeps callers from reading an empty list before the first
		// page has been added.
		Host.runUntil(() -> rows(screen) > 0, 20000);
		return screen;
	}

	private static ListView list(ListTabActivity screen) {
		return screen.findViewById(R.id.ekp_list);
	}

	/** Document rows, without the pull-down header and the "more" footer. */
	private static int rows(ListTabActivity screen) {
		// A count of 7 means header, five rows and footer, giving 5; the result is only right
		// while both header and footer are attached.
		return list(screen).getAdapter().getCount() - 2;
	}

	private static TextView subject(ListTabActivity screen, int row) {
		ListView list = list(screen);
		// Adapter position row+1 skips the header, so row 0 is position 1; each call binds a new
		// view rather than reading a shown child.
		return list.getAdapter().getView(row + 1, null, list).findViewById(R.id.tvItemSubject);
	}

	private static String text(ListTabActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static int listRequests() {
		// Counts only list-page POSTs, so searches, reads and create-page requests in the same log
		// leave it unchanged; tests compare the count before and after a tap.
		return (int) Host.server.requestLog().stream().filter(r -> r.startsWith("POST /ekp/third/pda/list.jsp")).count();
	}

	/** Measures and lays out the screen at 480×800, as the display would. */
	private static void layOut(ListTabActivity screen) {
		View decor = screen.getWindow().getDecorView();
		// Exact specs force the 480 by 800 size, so the list gets laid-out children that
		// scrollListBy can move.
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
	}

	/** Taps the list's footer ("查看更多") and lets its 3 s delay pass. */
	private static void tapMore(ListTabActivity screen) {
		ListView list = list(screen);
		// The last adapter position is the footer, so clicking its bound view asks for the next
		// page.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		// Advances the main looper's clock by 3 s so work the tap posted with a delay gets to run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}

	/** Drags the list down by a finger and lets go. */
	private static void pullDown(ListTabActivity screen) {
		ListView list = list(screen);
		long t = SystemClock.uptimeMillis();
		// Presses at y=10, then makes nine moves from y=60 to y=460 in steps of 50, each stamped
		// t+y, then releases at t+500: a 450 px drag downward.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 60; y <= 460; y += 50) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 460, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}

	@Test
	public void pagesThroughTheToDoListSwitchesSubMenuAndOpensADocumentAndTheNewDocumentPage() {
		Host.signIn("alice", "alice123");
		ListTabActivity screen = openModule(WORKFLOW);
		assertEquals("流程管理", text(screen, R.id.textView));
		Host.runUntil(() -> "待办(12)".equals(text(screen, R.id.bt_group_one)), 20000); // the count comes off the main thread
		assertEquals("已办", text(screen, R.id.bt_group_two));
		assertEquals("我的起草", text(screen, R.id.bt_group_four));
		assertEquals(5, rows(screen));
		assertEquals("请假申请-张三", subject(screen, 0).getText().toString());

		// Two footer taps grow the list from 5 to 10 to 12, so the second page is full and the
		// third holds the last two.
		tapMore(screen);
		Host.runUntil(() -> rows(screen) == 10, 20000);
		tapMore(screen);
		Host.runUntil(() -> rows(screen) == 12, 20000);
		assertEquals("年度预算审批", subject(screen, 11).getText().toString());
		// Snapshot of list requests, so the next tap can be shown to reach no server.
		int requests = listRequests();
		tapMore(screen);
		// With all 12 loaded, the footer tap only posts the last-page toast: the request count and
		// the row count stay the same.
		Host.step();
		assertEquals("当前已经是最后一页", ShadowToast.getTextOfLatestToast());
		assertEquals(requests, listRequests());
		assertEquals(12, rows(screen));

		// Pulling down reloads from the first page: the 12 rows go back to 5 and exactly one more
		// list request is logged.
		pullDown(screen);
		Host.runUntil(() -> rows(screen) == 5, 20000);
		assertEquals(requests + 1, listRequests());

		// The second sub-menu button loads its own list of three rows, and an unread subject is
		// drawn in black.
		screen.findViewById(R.id.bt_group_two).performClick();
		Host.runUntil(() -> rows(screen) == 3, 20000);
		assertEquals("请假申请-王五", subject(screen, 0).getText().toString());
		assertEquals(Color.BLACK, subject(screen, 0).getCurrentTextColor());

		ListView list = list(screen);
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		DocActivity doc = Host.runUntilTop(DocActivity.class, 20000);
		// The row's relative url is joined to the server's base url and passed in the intent, with
		// the subject as title; the server then records the document as read.
		assertEquals(Host.server.baseUrl() + "/third/pda/doc.jsp?id=d01", doc.getIntent().getStringExtra("docUrl"));
		assertEquals("请假申请-王五", doc.getIntent().getStringExtra("title"));
		assertTrue(Host.server.docsReadBy("alice").contains("d01"));
		doc.findViewById(R.id.btnBack).performClick();
		Host.runUntilTop(ListTabActivity.class, 5000);
		// After coming back, the same row is drawn in the read colour (127, 0, 87) instead of
		// black.
		assertEquals(Color.rgb(127, 0, 87), subject(screen, 0).getCurrentTextColor());

		// This list shows function1 as a visible new-document button, which opens a second
		// DocActivity on the create page and fetches that page with GET.
		Button create = screen.findViewById(R.id.function1);
		assertEquals(View.VISIBLE, create.getVisibility());
		assertEquals("新建", create.getText().toString());
		create.performClick();
		DocActivity page = Host.runUntilTop(DocActivity.class, 20000);
		assertNotSame(doc, page);
		assertEquals(Host.server.baseUrl() + "/third/pda/create.jsp?list=mine", page.getIntent().getStringExtra("docUrl"));
		assertTrue(Host.server.requestLog().contains("GET /ekp/third/pda/create.jsp"));
	}

	@Test
	public void aListModuleShowsItsOnlyListWithoutSubMenuButtonsAndSaysWhenItsFullPageWasTheLast() {
		Host.signIn("alice", "alice123");
		ListTabActivity screen = openModule(NEWS);
		assertEquals("新闻公告", text(screen, R.id.textView));
		// A module with a single list hides the msg_title bar and the new-document button.
		assertEquals(View.GONE, screen.findViewById(R.id.msg_title).getVisibility());
		assertEquals(5, rows(screen));
		assertEquals("关于清明节放假的通知", subject(screen, 0).getText().toString());
		assertEquals(View.GONE, screen.findViewById(R.id.function1).getVisibility());

		// The first page already held all five documents, so the footer tap ends in the last-page
		// toast, the count stays 5 and the screen stays open.
		tapMore(screen);
		Host.runUntil(() -> "当前已经是最后一页".equals(ShadowToast.getTextOfLatestToast()), 20000);
		assertEquals(5, rows(screen));
		assertFalse(screen.isFinishing());
	}

	@Test
	public void fiveSubMenusBecomeARowOfCategoriesThatLoadTheirLists() throws Exception {
		Host.signIn("alice", "alice123");
		// EmpApplication.sMenuInfo is static, so appending two listTab sub-menus before opening
		// the module makes the screen see five.
		MenuItem workflow = EmpApplication.sMenuInfo.getMenus().get(WORKFLOW);
		List<SubMenuItem> five = new ArrayList<>(workflow.getSubmenus());
		five.add(new SubMenuItem(new JSONObject("{\"type\":\"listTab\",\"name\":\"会议\",\"contentUrl\":\"/third/pda/list.jsp?list=meeting\"}")));
		five.add(new SubMenuItem(new JSONObject("{\"type\":\"listTab\",\"name\":\"纪要\",\"contentUrl\":\"/third/pda/list.jsp?list=minutes\"}")));
		workflow.setSubmenus(five);

		ListTabActivity screen = openModule(WORKFLOW);
		// With five sub-menus, countfour is hidden and a GridView, the first child of
		// category_layout, holds one cell per sub-menu.
		assertEquals(View.GONE, screen.findViewById(R.id.countfour).getVisibility());
		GridView categories = (GridView) ((LinearLayout) screen.findViewById(R.id.category_layout)).getChildAt(0);
		assertEquals(5, categories.getAdapter().getCount());
		Host.runUntil(() -> "待办(12)".equals(((TextView) categories.getAdapter().getView(0, null, categories)
				.findViewById(R.id.category_title)).getText().toString()), 20000);
		assertEquals(5, rows(screen));

		TextView recycled = (TextView) categories.getAdapter().getView(3, categories.getChildAt(0), categories); // 待办's cell reused for 会议
		assertEquals("会议", recycled.getText().toString());
		// Cell 0 is the selected cell, and it is passed as convertView for position 3; the reused
		// cell must drop the white text and background of the selection.
		assertNotEquals(Color.WHITE, recycled.getCurrentTextColor());
		assertNull(recycled.getBackground());

		View minutes = categories.getChildAt(4);
		// Clicking the fifth cell loads its two-row list and turns that cell's text white, marking
		// it as the selected one.
		categories.performItemClick(minutes, 4, 4);
		Host.runUntil(() -> rows(screen) == 2, 20000);
		assertEquals("周例会纪要-3月2日", subject(screen, 0).getText().toString());
		assertEquals(Color.WHITE, ((TextView) minutes).getCurrentTextColor());
	}

	@Test
	public void aDocumentShowsThePictureOfAnyOfItsIconsAndItsRowBoundToAnotherDocumentDoesNot() throws Exception {
		Host.signIn("alice", "alice123");
		ListTabActivity screen = openModule(NEWS);
		ListView list = list(screen);
		// a document whose second icon is a picture on the server, as a further page would bring it
		((DocItemArrayAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).addNewData(List.of(new DocItem(new JSONObject(
				"{\"subject\":\"员工风采\",\"summary\":\"工会\",\"url\":\"/third/pda/doc.jsp?id=n06\",\"icons\":[\"new.png\",\"/third/pda/img/banner.png\"]}"))));
		// Position 6 is the appended document, after the header at 0 and five rows at 1 to 5; the
		// photo shows because one of its icons is an image path.
		View row = list.getAdapter().getView(6, list.getChildAt(1), list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.tvItemPhoto).getVisibility());
		// Rebinding the same view to position 2, a first-page document, must hide the photo again,
		// so a recycled row keeps no picture.
		list.getAdapter().getView(2, row, list);
		assertEquals(View.GONE, row.findViewById(R.id.tvItemPhoto).getVisibility());
	}

	@Test
	public void aListModuleWithoutSubMenusOpensItsScreenAndItsBackButtonCloses() {
		Host.signIn("alice", "alice123");
		// Setting the sub-menus to null checks that such a module still opens its list screen.
		EmpApplication.sMenuInfo.getMenus().get(NEWS).setSubmenus(null);
		GridView grid = Host.find(MainActivity.class).findViewById(R.id.gridview);
		grid.performItemClick(grid.getAdapter().getView(NEWS, null, grid), NEWS, NEWS);
		ListTabActivity screen = Host.runUntilTop(ListTabActivity.class, 20000);
		assertEquals("新闻公告", text(screen, R.id.textView));
		screen.findViewById(R.id.btnBack).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void anExpiredSessionShowsTheServersMessageAndSignsOutOnOk() {
		LoginActivity login = Host.signIn("alice", "alice123");
		int logouts = Host.server.logoutCount();
		// Dropping the cookies leaves the app without its session, so the next list request is
		// answered as expired.
		HttpClient.getCookieStore().clear();
		GridView grid = Host.find(MainActivity.class).findViewById(R.id.gridview);
		grid.performItemClick(grid.getAdapter().getView(NEWS, null, grid), NEWS, NEWS);
		// ProgressDialog is an AlertDialog subclass, so the loading spinner is skipped to wait for
		// the message dialog itself.
		Host.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog), 20000);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("登录已超时请重新登录", shadowOf(dialog).getMessage().toString());

		// OK starts a new login screen carrying reload=yes, finishes the list screen and calls the
		// server's logout.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.runUntil(() -> Host.find(LoginActivity.class) != login, 20000);
		assertEquals("yes", Host.find(LoginActivity.class).getIntent().getStringExtra("reload"));
		assertTrue(Host.find(ListTabActivity.class).isFinishing());
		assertTrue(Host.server.logoutCount() > logouts);
	}

	@Test
	public void aListGoneBackToKeepsItsOwnPlaceNotThatOfTheListOpenedAfterIt() {
		Host.signIn("alice", "alice123");
		// Opens two list screens of the same module and pages each to ten rows; only the second is
		// laid out and scrolled 400 px.
		ListTabActivity first = openModule(WORKFLOW);
		tapMore(first);
		Host.runUntil(() -> rows(first) == 10, 20000);
		ListTabActivity second = openModule(WORKFLOW);
		tapMore(second);
		Host.runUntil(() -> rows(second) == 10, 20000);
		layOut(second);
		list(second).scrollListBy(400);
		assertTrue(list(second).getFirstVisiblePosition() > 0);

		// Going back to the first screen must not carry the second list's scroll place over as the
		// first list's selection.
		second.findViewById(R.id.btnBack).performClick();
		Host.step();
		assertEquals(ListView.INVALID_POSITION, list(first).getSelectedItemPosition()); // not moved to the second list's place
	}
}
