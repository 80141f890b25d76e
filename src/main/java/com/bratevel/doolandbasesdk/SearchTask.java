/*
 * Runs a keyword search on SearchActivity's magStore, with the progress indicator shown for the
 * length of the call. It then shows either the result list or the empty view.
 */
package com.bratevel.doolandbasesdk;

import android.os.AsyncTask;
import android.view.View;

import com.bratevel.common.bean.ListPage;

final class SearchTask extends AsyncTask<String, Void, ListPage> {
    final SearchActivity activity;

    SearchTask(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    protected final void onPreExecute() {
        this.activity.progressHelper.show();
    }

    @Override
    protected final ListPage doInBackground(String... keys) {
        // Only keys[0] is used, so execute must be given at least one keyword.
        return this.activity.magStore.getMagList("search", keys[0]);
    }

    @Override
    protected final void onPostExecute(ListPage result) {
        this.activity.progressHelper.dismiss();
        // A null page, null data and an empty list all count as no results; the old adapter data
        // is then kept but the list is hidden.
        boolean empty = result == null || result.data == null || result.data.isEmpty();
        if (!empty) {
            this.activity.resultAdapter.setData(result.data);
        }
        this.activity.resultList.setVisibility(empty ? View.GONE : View.VISIBLE);
        this.activity.emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
    }
}
