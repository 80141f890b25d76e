/*
 * Shows the articles passed in the launching intent as swipeable pages, one per article, loading
 * each page's content only when the page view asks for it. ArticleGroupView calls back into
 * loadArticle, updateItemState and openItem. loadArticle starts an ArticleLoadTask, whose result
 * returns through showArticle and is matched to pages by article id.
 */
package com.bratevel.doolandbasesdk;

import android.os.Bundle;

import com.bratevel.common.base.BaseActivity;
import com.bratevel.common.bean.ArticleItem;

import java.util.List;

/**
 * 文章详情，左右翻看列表中的各篇
 */
public class ArticleDetailActivity extends BaseActivity {

	/**
	 * List read from the articles extra in onCreate; its indexes are the page indexes used by
	 * groupView.
	 */
	List articles;

	ArticleGroupView groupView;

	/** 显示的一篇改标题 */
	static void updateItemState(ArticleDetailActivity activity, int index, boolean hidden) {
		if (!hidden) {
			activity.setTitleText(((ArticleItem) activity.articles.get(index)).title);
		}
	}

	/** 点击载入失败的一篇：重新载入 */
	static void openItem(ArticleDetailActivity activity, int index) {
		activity.groupView.loadItem(index);
	}

	void loadArticle(String articleId) {
		new ArticleLoadTask(this, articleId).execute();
	}

	/**
	 * Every page whose article id matches gets the content, so duplicate ids all fill at once; the
	 * content is null when ArticleLoadTask got nothing back.
	 */
	void showArticle(String articleId, String content) {
		for (int i = 0; i < articles.size(); i++) {
			if (((ArticleItem) articles.get(i)).articleId.equals(articleId)) {
				groupView.setItemContent(i, content);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		articles = (List) getIntent().getSerializableExtra("articles");
		groupView = new ArticleGroupView(this, this);
		setContentView(groupView);
		setBackListener(null);
		// The page count is set only after the list is read and the view attached; the first page
		// is 0 when no index extra was given.
		groupView.setItemCount(articles.size(), getIntent().getIntExtra("index", 0));
	}
}
