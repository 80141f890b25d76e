/*
 * Lists the articles of one magazine issue in an ArticleListAdapter, which a LoadArticlesTask
 * fills after the screen is built.
 */
package com.bratevel.doolandbasesdk;

import android.os.Bundle;
import android.widget.ListView;

import com.bratevel.common.base.BaseActivity;
import com.bratevel.magsdk.R;

/**
 * 一期杂志的文章列表
 */
public class ArticlesInMagActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bratevel_activity_articleinmag);
		setBackListener(null);
		setTitleText(getString(R.string.article_list));
		ArticleListAdapter adapter = new ArticleListAdapter(this);
		((ListView) findViewById(R.id.at_artmag_xlv)).setAdapter(adapter);
		// Requires a bundle extra holding magId; getBundleExtra returns null when that extra is
		// absent, and this line then throws.
		new LoadArticlesTask(this, adapter, getIntent().getBundleExtra("bundle").getString("magId")).execute();
	}
}
