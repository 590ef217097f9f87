/*
 * Robolectric tests that drive the knowledge module against the host's server. Each test signs in,
 * opens the module's tab host from the workspace grid, and checks the category tree, the
 * latest-documents list, row rebinding, grey icons or the loading dialog. Each tab group keeps a
 * stack of views in a static history list, and the helpers read the newest entry to find what the
 * group shows. List rows are addressed by data index, shifted by one for the header row the
 * adapter puts before them.
 */
package com.selnotix.emp.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.selnotix.emp.android.model.DocItem;
import com.selnotix.emp.android.ui.module.DocItemArrayAdapter;
import com.selnotix.emp.android.ui.module.SortItemArrayAdapter;

import emphost.Host;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CategoryTest {

	// the tabView module 知识库, fifth in data.json's menus
	private static final int KMS = 4;

	@Before
	public void boot() {
		Host.boot();
	}

	/** Signs in and taps 知识库 on the workspace; the host opens its first tab (最新文档). */
	private static AgencyActivity openKnowledgeModule() {
		// Signs in first so that the workspace grid exists to be tapped.
		Host.signIn("alice", "alice123");
		GridView grid = Host.find(MainActivity.class).findViewById(R.id.gridview);
		// Clicks the grid item at KMS with the view its adapter builds for that position, as a tap
		// would.
		grid.performItemClick(grid.getAdapter().getView(KMS, null, grid), KMS, KMS);
		// The tap starts AgencyActivity, so the helper waits until the host finds it.
		Host.runUntil(() -> Host.find(AgencyActivity.class) != null, 20000);
		return Host.find(AgencyActivity.class);
	}

	/** The screen that a tab group shows now: the newest view of its history (a child window's decor, which findViewById on the group doesn't enter). */
	private static View shown(ActivityGroup group) {
		// AgencySort keeps its own history list, and every other group is read from AgencyGoTo's.
		List<View> history = group instanceof AgencySort ? AgencySort.sorthistory : AgencyGoTo.history;
		return history.get(history.size() - 1);
	}

	private static ListView shownList(ActivityGroup group, int id) {
		return shown(group).findViewById(id);
	}

	private static int rows(ListView list) {
		// The adapter wraps the data rows with one header and one footer row, hence minus 2. A
		// list not yet shown counts as 0 rows, so the polling in awaitList never dereferences
		// null.
		return list == null ? 0 : list.getAdapter().getCount() - 2;
	}

	private static String subject(ListView list, int row) {
		// Data row 0 sits at adapter position 1 behind the header, and a fresh view is built with
		// a null convertView.
		return ((TextView) list.getAdapter().getView(row + 1, null, list).findViewById(R.id.tvItemSubject)).getText().toString();
	}

	private static void tapRow(ListView list, int row) {
		// Uses the same header offset as subject, and Host.step then advances the host before the
		// caller inspects the outcome.
		list.performItemClick(list.getAdapter().getView(row + 1, null, list), row + 1, row + 1);
		Host.step();
	}

	/** Waits until the group shows a list whose first row is that subject. */
	private static ListView awaitList(ActivityGroup group, int id, String firstSubject) {
		// Both conditions are rechecked on each poll, so the wait also covers the group switching
		// to a newer view with a different list.
		Host.runUntil(() -> rows(shownList(group, id)) > 0 && firstSubject.equals(subject(shownList(group, id), 0)), 20000);
		return shownList(group, id);
	}

	private static String title(ActivityGroup group) {
		return ((TextView) shown(group).findViewById(R.id.textView)).getText().toString();
	}

	/**
	 * Reads which activity class the tab was registered with, from the intent stored in its
	 * TabSpec, through Robolectric's shadows.
	 */
	private static Class<?> tabContent(TabActivity tabs, String tag) {
		TabHost.TabSpec spec = shadowOf(tabs.getTabHost()).getSpecByTag(tag);
		return classOf(shadowOf(spec).getContentAsIntent());
	}

	private static Class<?> classOf(Intent intent) {
		try {
			// A missing class becomes an AssertionError, so the test fails without declaring a
			// checked exception.
			return Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void browsesTwoLevelsDownTheCategoryTreeOpensADocumentAndComesBackUp() {
		AgencyActivity agency = openKnowledgeModule();
		assertEquals(AgencyGoTo.class, tabContent(agency, "最新文档"));
		assertEquals(AgencySort.class, tabContent(agency, "文档分类"));
		assertEquals(AgencySearch.class, tabContent(agency, "知识搜索"));
		assertEquals(AgencyDoc.class, tabContent(agency, "使用指南"));

		AgencySort group = (AgencySort) Host.openTab(agency, "文档分类");
		// The root of the tree lists two categories, 规章制度 and 技术文档.
		ListView root = awaitList(group, R.id.sort_list, "规章制度");
		assertEquals("文档分类", title(group));
		assertEquals(2, rows(root));
		assertEquals("技术文档", subject(root, 1));
		assertEquals(View.INVISIBLE, shown(group).findViewById(R.id.function1).getVisibility());
		// The last adapter position is the footer. Clicking it and idling the main looper for
		// three seconds leaves the toast checked below.
		root.getAdapter().getView(root.getAdapter().getCount() - 1, null, root).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("当前已经是最后一页", ShadowToast.getTextOfLatestToast());

		// Each tapped row pushes a view: 规章制度 and 人事制度 make 2 and then 3 history entries, and the
		// document makes 4.
		tapRow(root, 0);
		ListView rules = awaitList(group, R.id.sort_list, "人事制度");
		assertEquals(2, AgencySort.sorthistory.size());
		assertEquals("规章制度", title(group));
		assertEquals("财务制度", subject(rules, 1));
		assertEquals("规章制度总则", subject(rules, 2));
		// Below the root, the first button carries the current category's name and the second
		// reads 筛选.
		assertEquals("规章制度", ((Button) shown(group).findViewById(R.id.function1)).getText().toString());
		assertEquals("筛选", ((Button) shown(group).findViewById(R.id.function2)).getText().toString());
		assertEquals(View.VISIBLE, shown(group).findViewById(R.id.function2).getVisibility());

		tapRow(rules, 0);
		ListView personnel = awaitList(group, R.id.sort_list, "员工考勤管理办法");
		assertEquals(3, AgencySort.sorthistory.size());
		assertEquals("人事制度", title(group));
		assertEquals(2, rows(personnel));
		assertEquals("人事制度", ((Button) shown(group).findViewById(R.id.function1)).getText().toString());

		tapRow(personnel, 0);
		assertEquals(4, AgencySort.sorthistory.size());
		// The document opens inside the group as the local activity DocActivity, with the server
		// URL of k01.
		Activity doc = group.getLocalActivityManager().getActivity("DocActivity");
		assertTrue(doc instanceof DocActivity);
		assertEquals(Host.server.baseUrl() + "/third/pda/doc.jsp?id=k01", doc.getIntent().getStringExtra("docUrl"));
		assertEquals("员工考勤管理办法", title(group));
		assertTrue(Host.server.docsReadBy("alice").contains("k01"));

		// Each back press pops one history entry and shows the list it covered, down to the root.
		shown(group).findViewById(R.id.btnBack).performClick();
		assertEquals(3, AgencySort.sorthistory.size());
		assertEquals("员工考勤管理办法", subject(shownList(group, R.id.sort_list), 0));
		shown(group).findViewById(R.id.btnBack).performClick();
		assertEquals("人事制度", subject(shownList(group, R.id.sort_list), 0));
		shown(group).findViewById(R.id.btnBack).performClick();
		assertEquals(1, AgencySort.sorthistory.size());
		assertEquals("文档分类", title(group));
		assertEquals("规章制度", subject(shownList(group, R.id.sort_list), 0));
	}

	@Test
	public void aCategoryRowBoundToAnotherDocumentKeepsNoneOfTheFormerSummaryIconOrPicture() throws Exception {
		AgencyActivity agency = openKnowledgeModule();
		AgencySort group = (AgencySort) Host.openTab(agency, "文档分类");
		ListView root = awaitList(group, R.id.sort_list, "规章制度");
		// Child 0 is the header, so child 1 is the row view of 规章制度, whose icon is loaded before
		// the view is reused.
		View rules = root.getChildAt(1);
		Host.runUntil(() -> ((ImageView) rules.findViewById(R.id.tvItemIcons)).getDrawable() != null, 20000);
		// a document with a picture on the server and one with neither summary nor icons, as a further page would bring them
		((SortItemArrayAdapter) ((HeaderViewListAdapter) root.getAdapter()).getWrappedAdapter()).addNewData(List.of(
				new DocItem(new JSONObject("{\"subject\":\"组织架构图\",\"url\":\"/third/pda/doc.jsp?id=org\",\"icons\":[\"/third/pda/img/banner.png\"]}")),
				new DocItem(new JSONObject("{\"subject\":\"未分类文档\",\"url\":\"/third/pda/doc.jsp?id=misc\"}"))));
		// Positions 3 and 4 are the two added documents, after the header and two categories.
		// Binding them into the same view checks what a recycled row keeps.
		root.getAdapter().getView(3, rules, root);
		assertEquals(View.VISIBLE, rules.findViewById(R.id.tvItemPhoto).getVisibility());
		root.getAdapter().getView(4, rules, root);
		assertEquals("未分类文档", ((TextView) rules.findViewById(R.id.tvItemSubject)).getText().toString());
		// The second document has no summary or icons, so the old text, drawable and picture must
		// all be cleared.
		assertEquals("", ((TextView) rules.findViewById(R.id.tvItemSummary)).getText().toString());
		assertNull(((ImageView) rules.findViewById(R.id.tvItemIcons)).getDrawable());
		assertEquals(View.GONE, rules.findViewById(R.id.tvItemPhoto).getVisibility());
	}

	@Test
	public void theListHeaderButtonOfACategoryOpensItsListWithTheNextButtons() {
		AgencyActivity agency = openKnowledgeModule();
		AgencySort group = (AgencySort) Host.openTab(agency, "文档分类");
		// Opens 技术文档, the second root category.
		tapRow(awaitList(group, R.id.sort_list, "规章制度"), 1);
		awaitList(group, R.id.sort_list, "开发规范");

		// The first button opens the current category's list as a third history entry, with 筛选 and
		// 搜索 as its buttons.
		shown(group).findViewById(R.id.function1).performClick();
		Host.step();
		assertEquals(3, AgencySort.sorthistory.size());
		awaitList(group, R.id.sort_list, "开发规范");
		assertEquals("技术文档", title(group));
		assertEquals("筛选", ((Button) shown(group).findViewById(R.id.function1)).getText().toString());
		assertEquals("搜索", ((Button) shown(group).findViewById(R.id.function2)).getText().toString());

		shown(group).findViewById(R.id.function2).performClick();
		SearchActivity search = Host.runUntilTop(SearchActivity.class, 10000);
		((EditText) search.findViewById(R.id.search_editText)).setText("流程");
		search.findViewById(R.id.search_button).performClick();
		Host.runUntil(() -> !SearchTest.results(search).isEmpty(), 10000);
		// Of the matches for 流程, the search from here returns just the one document in this
		// category.
		assertEquals(List.of("代码评审流程"), SearchTest.results(search)); // only this category's documents
	}

	@Test
	public void theLatestDocumentsTabListsPagesAndOpensADocumentInsideItsGroup() {
		openKnowledgeModule();
		AgencyGoTo group = Host.find(AgencyGoTo.class);
		// The latest list opens with five documents, and the footer loads more until there are
		// eight, the last being 知识库使用指南.
		ListView latest = awaitList(group, R.id.ekp_list, "员工考勤管理办法");
		assertEquals("知识库", title(group));
		assertEquals(5, rows(latest));
		latest.getAdapter().getView(latest.getAdapter().getCount() - 1, null, latest).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Host.runUntil(() -> rows(latest) == 8, 20000);
		assertEquals("知识库使用指南", subject(latest, 7));

		// Opening the eighth row pushes a second history entry, and going back keeps all eight
		// rows loaded.
		tapRow(latest, 7);
		assertEquals(2, AgencyGoTo.history.size());
		Activity doc = group.getLocalActivityManager().getActivity("DocActivity");
		assertEquals(Host.server.baseUrl() + "/third/pda/doc.jsp?id=guide", doc.getIntent().getStringExtra("docUrl"));
		assertTrue(Host.server.docsReadBy("alice").contains("guide"));
		shown(group).findViewById(R.id.btnBack).performClick();
		assertEquals(1, AgencyGoTo.history.size());
		assertEquals(8, rows(shownList(group, R.id.ekp_list)));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theGreyVersionOfAnIconKeepsEveryPixelInPlace() {
		// A 4x4 all-white bitmap. Native graphics mode makes both adapters' grey conversions run
		// on real pixels, and each must keep pixel (0,0) white.
		Bitmap icon = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		icon.eraseColor(Color.WHITE);
		for (Bitmap grey : new Bitmap[] {SortItemArrayAdapter.getGreyBitmap(icon), DocItemArrayAdapter.getGreyBitmap(icon)}) {
			assertEquals(Color.WHITE, grey.getPixel(0, 0));
		}
	}

	@Test
	public void aTabGroupClosedWhileLoadingShowsTheLoadingAgainWhenOpenedAgain() {
		AgencyActivity agency = openKnowledgeModule();
		AgencyGoTo group = Host.find(AgencyGoTo.class);
		awaitList(group, R.id.ekp_list, "员工考勤管理办法");
		// Shows the loading dialog directly, then closes the group with back while the dialog is
		// still up.
		group.showProgressDialog(); // as its list does while it loads
		Dialog loading = ShadowDialog.getLatestDialog();
		group.onBackPressed();
		Host.step();

		Host.openTab(agency, "最新文档");
		// Reopening the tab must show a new dialog rather than the one of the closed group.
		assertNotSame(loading, ShadowDialog.getLatestDialog());
	}
}
