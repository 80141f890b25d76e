/*
 * Loads an article list through DataManager on a background thread and puts it into an
 * ArticleListAdapter on the main thread.
 */
package com.bratevel.doolandbasesdk;

import android.content.Context;
import android.os.AsyncTask;

import com.bratevel.common.bean.ArticleItem;
import com.bratevel.common.data.DataManager;

import java.util.List;

/** 载入一期（magId为空时为全部期刊）的文章列表 */
public final class LoadArticlesTask extends AsyncTask<Void, Void, List<ArticleItem>> {
    private final DataManager magStore;
    private final ArticleListAdapter adapter;
    private final String magId;

    public LoadArticlesTask(Context context, ArticleListAdapter adapter, String magId) {
        // DataManager is fetched once, in the constructor on the caller's thread, and reused in
        // doInBackground.
        this.magStore = DataManager.getInstance(context);
        this.adapter = adapter;
        this.magId = magId;
    }

    @Override
    protected final List<ArticleItem> doInBackground(Void... params) {
        return this.magStore.getArticles(this.magId);
    }

    @Override
    protected final void onPostExecute(List<ArticleItem> result) {
        // On a null result the adapter keeps its previous data, which on first load is its empty
        // list.
        if (result != null) {
            this.adapter.setData(result);
        }
    }
}
