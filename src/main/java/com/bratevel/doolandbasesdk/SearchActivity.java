/*
 * Shows search results for one keyword. onCreate builds the list and its adapter, reads the
 * keyword that doSearch stored under searchKey, and runs SearchTask with it. Taps on the empty
 * view go to EmptyViewClickListener.
 */
package com.bratevel.doolandbasesdk;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.bratevel.common.adapter.SearchResultAdapter;
import com.bratevel.common.base.BaseActivity;
import com.bratevel.common.data.DataManager;
import com.bratevel.common.util.ProgressHelper;
import com.bratevel.magsdk.R;

/**
 * 搜索详情页
 */
public class SearchActivity extends BaseActivity {
	
	ListView resultList;
	TextView emptyView;
	ProgressHelper progressHelper;
	SearchResultAdapter resultAdapter;
	
	String keyword;
	
	DataManager magStore;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bratevel_activity_search);
		magStore = DataManager.getInstance(SearchActivity.this);
		progressHelper = new ProgressHelper(this);
		setBackListener(null);
		setTitleText(getString(R.string.search_result));
		resultList = (ListView) findViewById(R.id.at_search_lv);
		emptyView = (TextView) findViewById(R.id.at_search_empty_tv);
		emptyView.setOnClickListener(new EmptyViewClickListener(SearchActivity.this));
		
		resultAdapter = new SearchResultAdapter(this);
		resultList.setAdapter(resultAdapter);
		
		// The keyword is read from a nested Bundle stored as the "bundle" extra, not from the
		// top-level extras, so the launching code must pass it that way.
		keyword = getIntent().getBundleExtra("bundle").getString("searchKey");
		new SearchTask(SearchActivity.this).execute(keyword);
	}
}
