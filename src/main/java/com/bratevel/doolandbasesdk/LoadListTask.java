/*
 * Fetches one page of magazines for a list type and id through DataManager on a background thread.
 * Its data list is handed to a MagGridAdapter on the main thread.
 */
package com.bratevel.doolandbasesdk;

import android.content.Context;
import android.os.AsyncTask;

import com.bratevel.common.adapter.MagGridAdapter;
import com.bratevel.common.bean.ListPage;
import com.bratevel.common.data.DataManager;

/** 载入一个杂志列表（推荐、排行、分类）到adapter */
public final class LoadListTask extends AsyncTask<Void, Void, ListPage> {
    private final DataManager magStore;
    private final MagGridAdapter adapter;
    /**
     * Callers shown pass recommend or rank with a null id, and category with a category id.
     */
    private final String type;
    private final String id;

    public LoadListTask(Context context, MagGridAdapter adapter, String type, String id) {
        this.magStore = DataManager.getInstance(context);
        this.adapter = adapter;
        this.type = type;
        this.id = id;
    }

    @Override
    protected final ListPage doInBackground(Void... params) {
        return this.magStore.getMagList(this.type, this.id);
    }

    @Override
    protected final void onPostExecute(ListPage result) {
        // The page and its data list may each be null; either leaves the adapter unchanged.
        if (result != null && result.data != null) {
            this.adapter.setData(result.data);
        }
    }
}
