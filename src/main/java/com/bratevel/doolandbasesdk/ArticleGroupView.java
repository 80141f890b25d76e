/*
 * Page view for ArticleDetailActivity that forwards its load, show, hide and click callbacks to
 * the owning activity. Pages are looked up by index in the activity's articles list.
 */
package com.bratevel.doolandbasesdk;

import android.content.Context;

import com.bratevel.common.bean.ArticleItem;
import com.bratevel.common.view.WebGroupView;

final class ArticleGroupView extends WebGroupView {
    final ArticleDetailActivity activity;

    ArticleGroupView(ArticleDetailActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public final void loadItem(int index) {
        this.activity.loadArticle(((ArticleItem)this.activity.articles.get(index)).articleId);
    }

    @Override
    public final void onItemShown(int index) {
        // Shown and hidden pages go to the same helper with a flag, and only a shown page changes
        // the title.
        ArticleDetailActivity.updateItemState(this.activity, index, false);
    }

    @Override
    public final void onItemClick(int index) {
        ArticleDetailActivity.openItem(this.activity, index);
    }

    @Override
    public final void onItemHidden(int index) {
        ArticleDetailActivity.updateItemState(this.activity, index, true);
    }
}
