/*
 * Runs the main screen: a search box with a recent-search list, seven category shortcuts, and a
 * tab strip over a four-fragment pager. A search goes through doSearch, which opens SearchActivity
 * and records the keyword in searchHistory. showSearchHistory rebuilds the list rows from that
 * list, and onDestroy writes the list to a JSON file. onCreate also copies the login flag from its
 * launch intent into the "hasLogined" preferences that MagDetailActivity checks before a download.
 */
package com.bratevel.doolandbasesdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bratevel.common.base.BaseFActivity;
import com.bratevel.common.storage.FileStore;
import com.bratevel.common.storage.SearchHistoryStore;
import com.bratevel.common.util.ActivityUtil;
import com.bratevel.common.util.CommonUtil;
import com.bratevel.common.view.PagerSlidingTabStrip;
import com.bratevel.doolandbasesdk.fragment.HomePageFragment;
import com.bratevel.doolandbasesdk.fragment.LeftMenuFragment;
import com.bratevel.doolandbasesdk.fragment.LibraryFragment;
import com.bratevel.doolandbasesdk.fragment.NearbyLibraryFragment;
import com.bratevel.magsdk.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;

public class MainFragmentActivity extends BaseFActivity {

	EditText searchEdit;
	LinearLayout historyLayout;
	
	/**
	 * Keywords in order of use, oldest first and newest last, with at most five entries after
	 * doSearch.
	 */
	ArrayList searchHistory;
	private SearchHistoryStore historyStore;
	
	ImageView searchClearView;
	
	private ViewPager viewPager;
	
	private PagerSlidingTabStrip tabStrip;
	
	private List categories;
	
	private MainPagerAdapter pagerAdapter;

	/** 按搜索记录重建历史列表，保留最后一个子视图 */
	static void showSearchHistory(MainFragmentActivity activity) {
		// With a null or empty history nothing changes, neither the rows nor the layout's
		// visibility.
		if (activity.searchHistory != null && activity.searchHistory.size() > 0) {
			// Every child except the last is removed, so that last child always stays at the
			// bottom of the list.
			int count = activity.historyLayout.getChildCount() - 1;
			activity.historyLayout.removeViews(0, count);
			int size = activity.searchHistory.size();
			for (int i = 0; i < size; i++) {
				View item = LayoutInflater.from(activity).inflate(R.layout.bratevel_item_main_searchhistory, null);
				TextView keyView = (TextView) item.findViewById(R.id.pop_search_tv);
				keyView.setOnClickListener(new HistoryItemClickListener(activity, keyView));
				keyView.setText((CharSequence) activity.searchHistory.get(i));
				item.findViewById(R.id.pop_delete_iv).setOnClickListener(new HistoryDeleteListener(activity, item, keyView));
				// Each row is inserted at index 0, so going from oldest to newest puts the newest
				// on top: history a, b, c shows c, b, a, then the kept child.
				activity.historyLayout.addView(item, 0);
			}
			activity.historyLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/** 执行搜索并记录关键字，最多保留5条 */
	static void doSearch(MainFragmentActivity activity) {
		String key = activity.searchEdit.getText().toString();
		// Empty input only shows a message; nothing is recorded.
		if (TextUtils.isEmpty(key)) {
			Toast.makeText(activity, activity.getString(R.string.entry_conten), Toast.LENGTH_LONG).show();
		} else {
			Bundle extra = new Bundle();
			extra.putString("searchKey", key);
			ActivityUtil.startActivity(activity, extra, SearchActivity.class);
			activity.searchEdit.setText("");
			// The history rows are hidden here and are not rebuilt with the new keyword.
			activity.historyLayout.setVisibility(View.GONE);
			activity.searchClearView.setVisibility(View.GONE);
			if (activity.searchHistory == null) {
				activity.searchHistory = new ArrayList();
			}
			// A repeated keyword moves to the end instead of appearing twice: with a, b, c, d, e,
			// searching c gives a, b, d, e, c.
			if (activity.searchHistory.contains(key)) {
				activity.searchHistory.remove(key);
			}
			activity.searchHistory.add(key);
			// The cap drops the oldest entry: searching f on a, b, c, d, e gives six entries, and
			// removing index 0 leaves b, c, d, e, f.
			if (activity.searchHistory.size() > 5) {
				activity.searchHistory.remove(0);
			}
		}
	}

	public void clearHistorySearch(View v) {
		// Clears only the in-memory list; onDestroy rewrites the file from it, so the empty state
		// is saved then.
		searchHistory.clear();
		historyLayout.setVisibility(View.GONE);
	}
	
	public void onClick(View v) {
		// Category ids 1 to 7 match the seven buttons. The extra key is spelled categroyId, and
		// whatever reads that extra must use the same spelling.
		String categoryId = null;
		String categoryName = null;
		int id = v.getId();
		if(id == R.id.fm_category_1) {
			categoryId = "1";
			categoryName = getString(R.string.feshonLive);
		} else if(id == R.id.fm_category_2) {
			categoryId = "2";
			categoryName = getString(R.string.xiuxian);
		} else if(id == R.id.fm_category_3) {
			categoryId = "3";
			categoryName = getString(R.string.sport);
		} else if(id == R.id.fm_category_4) {
			categoryId = "4";
			categoryName = getString(R.string.educate);
		} else if(id == R.id.fm_category_5) {
			categoryId = "5";
			categoryName = getString(R.string.business);
		} else if(id == R.id.fm_category_6) {
			categoryId = "6";
			categoryName = getString(R.string.newsperson);
		} else if(id == R.id.fm_category_7) {
			categoryId = "7";
			categoryName = getString(R.string.wenhua);
		}
		Intent intent = new Intent();
		intent.putExtra("categroyId", categoryId);
		intent.putExtra("categoryName", categoryName);
		intent.setClass(this, CategoryListActivity.class);
		startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// requestWindowFeature must come before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.bratevel_activity_main);
		
		hideBackButton();
		setTitleText(getString(R.string.qikanku));
		setRightText(getString(R.string.qikanjia), new ShelfClickListener(this));
		
		// The flag defaults to false, so a launch without this extra overwrites any earlier login
		// state.
		boolean hasLogined = getIntent().getBooleanExtra("hasLogined", false);
		getSharedPreferences("hasLogined", Context.MODE_PRIVATE)
			.edit().putBoolean("hasLogined", hasLogined).commit();
		
		searchEdit = (EditText) findViewById(R.id.search_et);
		searchEdit.addTextChangedListener(new SearchTextWatcher(this));
		searchEdit.setOnClickListener(new SearchClickListener(this));
		searchEdit.setOnEditorActionListener(new SearchActionListener(this));
		searchClearView = (ImageView) findViewById(R.id.at_main_iv);
		searchClearView.setVisibility(View.GONE);
		searchClearView.setOnClickListener(new ClearSearchListener(this));
		
		// Tab titles come from the catalog_array resource; the fragments are added in the order
		// home, library, left menu, nearby library.
		categories = Arrays.asList(getResources().getStringArray(R.array.catalog_array));
		
		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		viewPager = (ViewPager) findViewById(R.id.viewpage);
		
		FragmentManager fm = getSupportFragmentManager();
		
		List<Fragment> fragments = new ArrayList<Fragment>();
		HomePageFragment homepagefragment = new HomePageFragment();
		LibraryFragment libraryfragment = new LibraryFragment();
		LeftMenuFragment leftmenu = new LeftMenuFragment();
		NearbyLibraryFragment nearbylibrary = new NearbyLibraryFragment();
		fragments.add(homepagefragment);
		fragments.add(libraryfragment);
		fragments.add(leftmenu);
		fragments.add(nearbylibrary);
		
		pagerAdapter = new MainPagerAdapter(MainFragmentActivity.this, fm, fragments);
		pagerAdapter.setTitles(categories);
		viewPager.setAdapter(pagerAdapter);
		tabStrip.setViewPager(viewPager);
		
		historyLayout = (LinearLayout) findViewById(R.id.at_main_search_ll);
		
		historyStore = new SearchHistoryStore();
		
		// Replaces the in-memory history with what SearchHistoryStore.load returns; doSearch and
		// onDestroy both handle a null list.
		searchHistory = SearchHistoryStore.load();
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ArrayList history = this.searchHistory;
		if (history != null) {
			// The list is written as a JSON array string, for example ["a","b"], to the search
			// history path; a null list is not saved.
			JSONArray array = new JSONArray(history);
			String path = CommonUtil.getSearchHistoryPath();
			new FileStore().save(path, array.toString());
		}
	}
}
