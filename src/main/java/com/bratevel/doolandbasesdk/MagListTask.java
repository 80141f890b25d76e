/*
 * Loads a page of the series list through MagDetailActivity's magManager and stores it as the
 * activity's seriesPage. In mode 0 the result replaces the list through setListData. In any other
 * mode the result is appended to the adapter's current data.
 */
package com.bratevel.doolandbasesdk;

import android.os.AsyncTask;

import com.bratevel.common.bean.ListPage;

/** 载入同系列的各期：mode 0 第一页（id 为系列），mode 1 下一页（id 为 nextId） */
final class MagListTask extends AsyncTask<Object, Void, ListPage> {
    final MagDetailActivity activity;
    private final int mode;
    private final String id;

    MagListTask(MagDetailActivity activity, int mode, String id) {
        this.activity = activity;
        this.mode = mode;
        this.id = id;
    }

    @Override
    protected final ListPage doInBackground(Object... params) {
        return this.activity.magManager.getMagList("series", this.id);
    }

    @Override
    protected final void onPostExecute(ListPage result) {
        if (result != null && result.data != null) {
            this.activity.seriesPage = result;
            if (this.mode == 0) {
                this.activity.setListData(result.data);
            } else {
                // The adapter's list is extended in place and then refreshed, so getData must
                // return a list that can be changed.
                this.activity.adapter.getData().addAll(result.data);
                this.activity.adapter.notifyDataSetChanged();
            }
        }
    }
}
