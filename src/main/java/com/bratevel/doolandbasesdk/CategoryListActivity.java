/*
 * Lists the magazines of one category. The title comes from the categoryName extra, and a
 * LoadListTask of type category fills a SearchResultAdapter.
 */
package com.bratevel.doolandbasesdk;

import android.os.Bundle;
import android.widget.ListView;

import com.bratevel.common.adapter.SearchResultAdapter;
import com.bratevel.common.base.BaseActivity;
import com.bratevel.magsdk.R;

/**
 * 分类杂志列表
 */
public class CategoryListActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bratevel_activity_category);
		setBackListener(null);
		setTitleText(getIntent().getStringExtra("categoryName"));
		SearchResultAdapter adapter = new SearchResultAdapter(this);
		((ListView) findViewById(R.id.at_category_listview)).setAdapter(adapter);
		// The id is read from the key categroyId exactly as spelled, so callers must put it under
		// that key.
		new LoadListTask(this, adapter, "category", getIntent().getStringExtra("categroyId")).execute();
	}
}
