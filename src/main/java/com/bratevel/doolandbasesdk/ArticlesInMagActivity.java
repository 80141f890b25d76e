package com.bratevel.doolandbasesdk;

import android.os.Bundle;
import android.widget.ListView;

import com.bratevel.common.base.BaseActivity;

/**
 * 一期杂志的文章列表
 */
public class ArticlesInMagActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView list = new ListView(this);
		setContentView(list);
		setBackListener(null);
		setTitleText("文章列表");
		ArticleListAdapter adapter = new ArticleListAdapter(this);
		list.setAdapter(adapter);
		new LoadArticlesTask(this, adapter, getIntent().getBundleExtra("bundle").getString("magId")).execute();
	}
}
