package com.bratevel.doolandbasesdk;

import android.os.Bundle;
import android.widget.ListView;

import com.bratevel.common.adapter.SearchResultAdapter;
import com.bratevel.common.base.BaseActivity;

/**
 * 分类杂志列表
 */
public class CategoryListActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView list = new ListView(this);
		setContentView(list);
		setBackListener(null);
		setTitleText(getIntent().getStringExtra("categoryName"));
		SearchResultAdapter adapter = new SearchResultAdapter(this);
		list.setAdapter(adapter);
		new LoadListTask(this, adapter, "category", getIntent().getStringExtra("categroyId")).execute();
	}
}
