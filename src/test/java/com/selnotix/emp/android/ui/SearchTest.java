/*
 * Checks the search screen against the server reached through Host. The screen is opened either
 * from the workspace's search icon or as a tab of a module. A word is entered, the result subjects
 * are read off the list, paging after an empty search is tried, and a result is opened in
 * DocActivity. The results helper keeps only adapter items that are DocItem, so header and footer
 * entries never reach the asserted lists.
 */
package com.selnotix.emp.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.selnotix.emp.android.app.EmpApplication;
import com.selnotix.emp.android.model.DocItem;
import com.selnotix.emp.android.model.MenuItem;

import emphost.Host;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@Before
	public void boot() {
		Host.boot();
	}

	/**
	 * Walks every adapter position and keeps the subject of each DocItem; other items are skipped.
	 */
	static List<String> results(SearchActivity search) {
		ListView list = (ListView) search.findViewById(R.id.ekp_list_search);
		List<String> subjects = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof DocItem) {
				subjects.add(((DocItem) list.getAdapter().getItem(i)).getSubject());
			}
		}
		return subjects;
	}

	/**
	 * Signs in first, then taps the workspace search icon and returns the SearchActivity once it
	 * is on top.
	 */
	private static SearchActivity openWorkspaceSearch() {
		Host.signIn("alice", "alice123");
		Host.find(MainActivity.class).findViewById(R.id.searchimage).performClick();
		return Host.runUntilTop(SearchActivity.class, 10000);
	}

	/**
	 * Sets the field and clicks the button, so the search runs on whatever word the field holds at
	 * that moment.
	 */
	private static void tapSearch(SearchActivity search, String word) {
		((EditText) search.findViewById(R.id.search_editText)).setText(word);
		search.findViewById(R.id.search_button).performClick();
	}

	/**
	 * Finds the module by its shown name and clicks its position with no view; a name absent from
	 * the grid fails the test with an AssertionError.
	 */
	private static void tapModule(MainActivity main, String name) {
		AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.gridview);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (name.equals(((MenuItem) grid.getAdapter().getItem(i)).getName())) {
				grid.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no module " + name);
	}

	@Test
	public void workspaceSearchListsTheMatchingDocumentsOfAllModulesAndOpensOne() {
		SearchActivity search = openWorkspaceSearch();
		tapSearch(search, "预算");
		Host.runUntil(() -> !results(search).isEmpty(), 10000);
		// The workspace search returns matches in this order and sends its request as a POST to
		// search.jsp.
		assertEquals(List.of("采购申请-服务器", "预算调整申请", "年度预算审批", "费用报销管理规定", "预算评审会纪要"), results(search));
		assertTrue(Host.server.requestLog().contains("POST /ekp/third/pda/search.jsp"));

		ListView list = (ListView) search.findViewById(R.id.ekp_list_search);
		list.performItemClick(null, 2, 2); // the header row comes first
		DocActivity doc = Host.runUntilTop(DocActivity.class, 10000);
		Intent opened = doc.getIntent();
		// The second result's relative url becomes an absolute docUrl, and its subject becomes the
		// title.
		assertEquals(Host.server.baseUrl() + "/third/pda/doc.jsp?id=t05", opened.getStringExtra("docUrl"));
		assertEquals("预算调整申请", opened.getStringExtra("title"));
	}

	@Test
	public void searchThatFindsNothingShowsTheServersMessage() {
		// A row size of 2 makes the first search span more than one page, so a later load-more
		// could still find pages from it.
		EmpApplication.sPref.edit().putString("list_rowsize", "2").commit();
		SearchActivity search = openWorkspaceSearch();
		tapSearch(search, "预算"); // more than a page
		Host.runUntil(() -> !results(search).isEmpty(), 10000);
		// A search with no match shows the server's message in a dialog and empties the earlier
		// results.
		tapSearch(search, "火星");
		Host.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
		assertEquals("没有找到相关文档", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(results(search).isEmpty());

		// Load-more after the empty search ends in the last-page toast, so paging follows the
		// latest search rather than the earlier multi-page one.
		search.onLoadMore();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("当前已经是最后一页", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void moduleSearchTabSearchesOnlyItsModuleOnTheEnterKey() {
		Host.signIn("alice", "alice123");
		tapModule(Host.find(MainActivity.class), "知识库");
		Host.runUntil(() -> Host.find(AgencyActivity.class) != null, 10000);
		// The module opens an AgencyActivity whose search tab hosts the SearchActivity in a
		// LocalActivityManager under the id SearchActivity.
		AgencySearch tab = (AgencySearch) Host.openTab(Host.find(AgencyActivity.class), "知识搜索");
		SearchActivity search = (SearchActivity) tab.getLocalActivityManager().getActivity("SearchActivity");
		EditText field = (EditText) search.findViewById(R.id.search_editText);
		field.setText("预算");
		// Pressing and releasing Enter in the field starts the search without the button.
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		Host.runUntil(() -> !results(search).isEmpty(), 10000);
		assertEquals(List.of("费用报销管理规定"), results(search));

		((ListView) search.findViewById(R.id.ekp_list_search)).performItemClick(null, 1, 1);
		// Opening a result inside the tab makes AgencySearch.searchhistory hold two entries, and
		// the document's back button brings it back to one.
		assertEquals(2, AgencySearch.searchhistory.size());
		Activity doc = tab.getLocalActivityManager().getActivity("DocActivity");
		assertEquals(Host.server.baseUrl() + "/third/pda/doc.jsp?id=k03", doc.getIntent().getStringExtra("docUrl"));
		doc.findViewById(R.id.btnBack).performClick();
		assertEquals(1, AgencySearch.searchhistory.size());
	}
}
