/*
 * Robolectric tests for the filter screen. Its first list shows each filter with the option chosen
 * for it, and tapping a filter swaps in a list of that filter's options. The filter button opens
 * the matching documents in FilterResultActvity. The helpers read a list row as the visible texts
 * in it, joined by spaces. Further tests cover a chosen option surviving a new screen and a
 * rebound row, an ended session, and a server that does not answer.
 */
package com.selnotix.emp.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotix.emp.android.api.http.HttpClient;
import com.selnotix.emp.android.model.DocItem;

import emphost.Host;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FilterTest {

	/** The url of the filter button of the 待办 list of 流程管理; ListTabActivity never shows its buttons, so the test opens FilterActivity as the list screens do. */
	private static final String TODO_FILTER = "/third/pda/filter.jsp?scope=todo";

	@Before
	public void boot() {
		Host.boot();
	}

	private static FilterActivity openFilter() {
		Host.signIn("alice", "alice123");
		// Launched directly with the filter URL that the list screens pass.
		FilterActivity filter = Host.launch(FilterActivity.class, new Intent().putExtra("filterurl", TODO_FILTER));
		// Rows appear only once the server's answer is bound, so the wait ends when the first
		// child exists.
		Host.runUntil(() -> ((ListView) filter.findViewById(R.id.ekp_fiterlist)).getChildCount() > 0, 10000);
		return filter;
	}

	/** The texts of the rows the list shows. */
	private static List<String> rows(ListView list) {
		// One entry per child view actually laid out, so only rows on screen are read.
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			StringBuilder row = new StringBuilder();
			texts(list.getChildAt(i), row);
			rows.add(row.toString().trim());
		}
		return rows;
	}

	private static void texts(View view, StringBuilder out) {
		// Only the view's own visibility is tested and empty texts are skipped; rows trims the
		// trailing space.
		if (view.getVisibility() == View.VISIBLE && view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append(' ');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	private static void tap(ListView list, int position) {
		// The child at the same index is passed as the clicked view, which matches the position
		// only while the first child is position 0.
		list.performItemClick(list.getChildAt(position), position, position);
		Host.step();
	}

	private static void choose(FilterActivity filter, int filterPosition, int optionPosition) {
		tap(filter.findViewById(R.id.ekp_fiterlist), filterPosition);
		// The option list is the second list, shown once a filter is tapped.
		tap(filter.findViewById(R.id.ekp_fiterlist2), optionPosition);
	}

	private static List<String> results(Activity screen) {
		ListView list = screen.findViewById(R.id.ekp_list);
		List<String> subjects = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Only DocItem entries count, so header or footer rows of the result list are skipped.
			if (list.getAdapter().getItem(i) instanceof DocItem) {
				subjects.add(((DocItem) list.getAdapter().getItem(i)).getSubject());
			}
		}
		return subjects;
	}

	@Test
	public void twoChosenOptionsListJustTheMatchingDocuments() {
		FilterActivity filter = openFilter();
		ListView filters = filter.findViewById(R.id.ekp_fiterlist);
		ListView options = filter.findViewById(R.id.ekp_fiterlist2);
		assertEquals(List.of("紧急程度", "部门"), rows(filters));

		tap(filters, 0);
		// Tapping a filter shows its options, and tapping an option brings the filter list back.
		assertEquals(View.VISIBLE, options.getVisibility());
		assertEquals(List.of("紧急", "普通"), rows(options));
		tap(options, 0);
		assertEquals(View.VISIBLE, filters.getVisibility());
		choose(filter, 1, 0);
		// Each filter row now shows its chosen option after its name.
		assertEquals(List.of("紧急程度 紧急", "部门 研发部"), rows(filters));

		filter.findViewById(R.id.fiter_button).performClick();
		FilterResultActvity result = Host.runUntilTop(FilterResultActvity.class, 10000);
		Host.runUntil(() -> !results(result).isEmpty(), 10000);
		// Both 紧急 and 研发部 match two documents, and opening the results finishes the filter screen.
		assertEquals(List.of("请假申请-张三", "IT设备领用"), results(result));
		assertTrue(filter.isFinishing());
	}

	@Test
	public void aChosenOptionStaysWithItsFilterOnANewFilterScreenAndWhenRowsAreBoundAgain() {
		FilterActivity filter = openFilter();
		choose(filter, 0, 0);
		filter.onBackPressed();
		Host.step();
		filter = Host.launch(FilterActivity.class, new Intent().putExtra("filterurl", TODO_FILTER));
		ListView filters = filter.findViewById(R.id.ekp_fiterlist);
		Host.runUntil(() -> filters.getChildCount() > 0, 10000);
		// The 紧急 choice made on the closed screen shows again on the new one.
		assertEquals(List.of("紧急程度 紧急", "部门"), rows(filters));

		StringBuilder recycled = new StringBuilder(); // the row of 紧急程度 scrolled round to show 部门
		// Binding position 1 into the 紧急程度 row's view must leave only 部门, with none of the old
		// option text.
		texts(filters.getAdapter().getView(1, filters.getChildAt(0), filters), recycled);
		assertEquals("部门", recycled.toString().trim());

		filter.findViewById(R.id.fiter_button).performClick();
		FilterResultActvity result = Host.runUntilTop(FilterResultActvity.class, 10000);
		Host.runUntil(() -> !results(result).isEmpty(), 10000);
		// With only 紧急 chosen, six documents match.
		assertEquals(List.of("请假申请-张三", "合同审批-供应商A", "预算调整申请", "出差申请-北京", "IT设备领用", "年度预算审批"), results(result));
	}

	@Test
	public void filteringAfterTheSessionEndedShowsTheMessageAndSignsOut() {
		FilterActivity filter = openFilter();
		choose(filter, 0, 0);
		HttpClient.getCookieStore().clear(); // the server no longer knows this session
		int logouts = Host.server.logoutCount();

		filter.findViewById(R.id.fiter_button).performClick();
		Host.runUntil(() -> "登录已超时请重新登录".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 10000);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The alert appears on the results screen, which is on top.
		assertTrue(Host.top() instanceof FilterResultActvity);

		// Confirming logs out on the server and returns to login with reload set to yes.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		LoginActivity login = Host.runUntilTop(LoginActivity.class, 10000);
		assertEquals("yes", login.getIntent().getStringExtra("reload"));
		assertTrue(Host.server.logoutCount() > logouts);
	}

	@Test
	public void openingTheFiltersAfterTheSessionEndedShowsTheMessageAndSignsOut() {
		Host.signIn("alice", "alice123");
		HttpClient.getCookieStore().clear(); // the server no longer knows this session
		int logouts = Host.server.logoutCount();

		// Here the session ends before the filters load, so the alert comes while the filter
		// screen is open, and confirming finishes that screen.
		FilterActivity filter = Host.launch(FilterActivity.class, new Intent().putExtra("filterurl", TODO_FILTER));
		Host.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("登录已超时请重新登录", shadowOf(dialog).getMessage().toString());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		LoginActivity login = Host.runUntilTop(LoginActivity.class, 10000);
		assertEquals("yes", login.getIntent().getStringExtra("reload"));
		assertTrue(Host.server.logoutCount() > logouts);
		assertTrue(filter.isFinishing());
	}

	@Test
	public void filtersThatTheServerDoesNotAnswerShowAMessage() {
		Host.signIn("alice", "alice123");
		// A filter URL the server does not answer leads to the 获取数据失败 alert.
		Host.launch(FilterActivity.class, new Intent().putExtra("filterurl", "/third/pda/filter_old.jsp?scope=todo"));
		Host.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
		assertEquals("获取数据失败", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
