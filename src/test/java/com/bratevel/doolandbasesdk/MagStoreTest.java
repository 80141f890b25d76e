package com.bratevel.doolandbasesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.TextView;

import com.bratevel.magsdk.R;
import com.garvolix.reader.ServerTestBase;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class MagStoreTest extends ServerTestBase {

	private ActivityController<MainFragmentActivity> store() {
		return Robolectric.buildActivity(MainFragmentActivity.class,
				new Intent().putExtra("hasLogined", true)).setup();
	}

	/** the list a tab fragment shows */
	private static AbsListView tabList(MainFragmentActivity store, int tab) {
		ViewPager pager = (ViewPager) store.findViewById(R.id.viewpage);
		pager.setCurrentItem(tab, false);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return findList(((MainPagerAdapter) pager.getAdapter()).getItem(tab).getView());
	}

	@Test
	public void storeShowsFourTabsAndRecommendedMagazinesThatOpenTheirDetail() {
		MainFragmentActivity store = store().get();
		ViewGroup tabs = (ViewGroup) store.findViewById(R.id.tabs);
		assertEquals(4, tabs.getChildCount());
		AbsListView grid = tabList(store, 0);
		waitFor(() -> grid.getAdapter().getCount() == 4);
		AbsListView rank = tabList(store, 2);
		waitFor(() -> rank.getAdapter().getCount() == 6);
		grid.getAdapter().getView(0, null, grid).performClick();
		Intent next = shadowOf(store).getNextStartedActivity();
		assertEquals(MagDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("b_1001", next.getStringExtra("magId"));
	}

	@Test
	public void categoryTileListsThatCategory() {
		MainFragmentActivity store = store().get();
		((ViewPager) store.findViewById(R.id.viewpage)).setCurrentItem(1, false);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		store.findViewById(R.id.fm_category_2).performClick();
		Intent next = shadowOf(store).getNextStartedActivity();
		assertEquals("2", next.getStringExtra("categroyId"));
		CategoryListActivity list = Robolectric.buildActivity(CategoryListActivity.class, next).setup().get();
		waitFor(() -> findList(list.getWindow().getDecorView()).getAdapter().getCount() == 1);
		assertEquals("户外休闲 2015年第2期", ((com.bratevel.common.bean.MagInfo) findList(list.getWindow().getDecorView()).getAdapter().getItem(0)).title);
	}

	static AbsListView findList(View view) {
		if (view instanceof AbsListView) {
			return (AbsListView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			AbsListView list = findList(((ViewGroup) view).getChildAt(i));
			if (list != null) {
				return list;
			}
		}
		return null;
	}

	@Test
	public void searchListsMatchesOrShowsTheEmptyView() {
		SearchActivity found = search("春");
		waitFor(() -> found.resultAdapter.getCount() == 2);
		SearchActivity none = search("没有这本");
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
		first.get().searchEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(first.get().getString(R.string.entry_conten), ShadowToast.getTextOfLatestToast());
		for (String key : new String[] { "k1", "k2", "k3", "k4", "k5", "k6" }) {
			first.get().searchEdit.setText(key);
			first.get().searchEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		}
		first.pause().stop().destroy();

		MainFragmentActivity again = store().get();
		assertEquals(Arrays.asList("k2", "k3", "k4", "k5", "k6"), again.searchHistory);
		again.searchEdit.performClick();
		assertEquals(View.VISIBLE, again.historyLayout.getVisibility());
		assertEquals(6, again.historyLayout.getChildCount());
		assertEquals("k6", ((TextView) again.historyLayout.getChildAt(0).findViewById(R.id.pop_search_tv)).getText().toString());
	}
}
