/*
 * Fetches one article through DataManager on a background thread. It hands the content to
 * ArticleDetailActivity.showArticle on the main thread, or null when nothing came back.
 */
package com.bratevel.doolandbasesdk;

import android.os.AsyncTask;

import com.bratevel.common.bean.ArticleItem;
import com.bratevel.common.data.DataManager;

/** 载入一篇文章的内容 */
final class ArticleLoadTask extends AsyncTask<Void, Void, ArticleItem> {
    final ArticleDetailActivity activity;
    private final String articleId;

    ArticleLoadTask(ArticleDetailActivity activity, String articleId) {
        this.activity = activity;
        this.articleId = articleId;
    }

    @Override
    protected final ArticleItem doInBackground(Void... params) {
        return DataManager.getInstance(this.activity).getArticle(this.articleId);
    }

    @Override
    protected final void onPostExecute(ArticleItem result) {
        // The id kept from construction lets showArticle find the right page, even if other loads
        // finished in between.
        this.activity.showArticle(this.articleId, result == null ? null : result.content);
    }
}
