/*
 * Robolectric tests of the store's main screen and the list screens it leads to; each test loads
 * data and waits with waitFor. store builds MainFragmentActivity as a logged-in user. tab switches
 * the pager and lets the main looper run, so the chosen tab's views exist before they are looked
 * up. The history test depends on keywords surviving the destruction of one activity and the
 * creation of the next.
 */
package com.bratevel.doolandbasesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.TextView;

import com.bratevel.common.bean.MagInfo;
import com.bratevel.magsdk.R;
import com.garvolix.reader.ServerTestBase;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

public class MagStoreTest extends ServerTestBase {

	private ActivityController<MainFragmentActivity> store() {
		return Robolectric.buildActivity(MainFragmentActivity.class,
				new Intent().putExtra("hasLogined", true)).setup();
	}

	/** shows a tab, returns its view */
	private static View tab(MainFragmentActivity store, int tab, int id) {
		((ViewPager) store.findViewById(R.id.viewpage)).setCurrentItem(tab, false);
		// Runs pending main-thread work so the new tab's views exist before findViewById looks
		// them up.
		shadowOf(Looper.getMainLooper()).idle();
		return store.findViewById(id);
	}

	/**
	 * Native graphics gives real text metrics, so the line-height check below measures actual
	 * fonts.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void storeShowsFourTabsAndRecommendedMagazinesThatOpenTheirDetail() {
		MainFragmentActivity store = store().get();
		ViewGroup tabs = (ViewGroup) store.findViewById(R.id.tabs);
		assertEquals(4, tabs.getChildCount());
		for (int i = 0; i < 4; i++) { // each title's line has room in its tab
			TextView title = (TextView) tabs.getChildAt(i);
			// The line height must fit between the top and bottom padding, so no title is clipped
			// vertically.
			assertTrue(title.getLineHeight() <= title.getHeight() - title.getTotalPaddingTop() - title.getTotalPaddingBottom());
		}
		AbsListView grid = (AbsListView) tab(store, 0, R.id.fm_recommend_gridview);
		waitFor(() -> grid.getAdapter().getCount() == 4);
		AbsListView rank = (AbsListView) tab(store, 2, R.id.fm_rank_listview);
		waitFor(() -> rank.getAdapter().getCount() == 6);
		// Tapping the first recommended magazine opens its detail with magId b_1001.
		grid.getAdapter().getView(0, null, grid).performClick();
		Intent next = shadowOf(store).getNextStartedActivity();
		assertEquals(MagDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("b_1001", next.getStringExtra("magId"));
	}

	@Test
	public void categoryTileListsThatCategory() {
		MainFragmentActivity store = store().get();
		// The tile's intent carries the category id under the categroyId key, and the list built
		// from it shows that category's one magazine.
		tab(store, 1, R.id.fm_category_2).performClick();
		Intent next = shadowOf(store).getNextStartedActivity();
		assertEquals("2", next.getStringExtra("categroyId"));
		CategoryListActivity list = Robolectric.buildActivity(CategoryListActivity.class, next).setup().get();
		AbsListView view = (AbsListView) list.findViewById(R.id.at_category_listview);
		waitFor(() -> view.getAdapter().getCount() == 1);
		assertEquals("户外休闲 2015年第2期", ((MagInfo) view.getAdapter().getItem(0)).title);
	}

	@Test
	public void searchListsMatchesOrShowsTheEmptyView() {
		SearchActivity found = search("春");
		waitFor(() -> found.resultAdapter.getCount() == 2);
		SearchActivity none = search("没有这本");
		// A search with no match swaps the result list for the empty view.
		waitFor(() -> none.emptyView.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, none.resultList.getVisibility());
	}

	private SearchActivity search(String key) {
		Bundle bundle = new Bundle();
		bundle.putString("searchKey", key);
		return Robolectric.buildActivity(SearchActivity.class, new Intent().putExtra("bundle", bundle)).setup().get();
	}

	@Test
	public void historyKeepsTheLastFiveKeywordsAcrossARestart() {
		ActivityController<MainFragmentActivity> first = store();
		// Searching with empty text shows the prompt toast.
		first.get().searchEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(first.get().getString(R.string.entry_conten), ShadowToast.getTextOfLatestToast());
		for (String key : new String[] { "k1", "k2", "k3", "k4", "k5", "k6" }) {
			first.get().searchEdit.setText(key);
			first.get().searchEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		}
		first.pause().stop().destroy();

		MainFragmentActivity again = store().get();
		// Of the six keywords, only the last five survive the restart, kept oldest first.
		assertEquals(Arrays.asList("k2", "k3", "k4", "k5", "k6"), again.searchHistory);
		again.searchEdit.performClick();
		assertEquals(View.VISIBLE, again.historyLayout.getVisibility());
		// There are six children for five keywords, with the newest keyword in the first row.
		assertEquals(6, again.historyLayout.getChildCount());
		assertEquals("k6", ((TextView) again.historyLayout.getChildAt(0).findViewById(R.id.pop_search_tv)).getText().toString());
	}
}
