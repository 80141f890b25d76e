/*
 * Downloads an issue, either the original edition or the article edition, into a local file and
 * tracks it in the activity's magDao. onPreExecute records the entry with state 1 before the
 * download starts. doInBackground sets state 2 on success or deletes the entry on failure.
 * onPostExecute then relabels the matching button or shows a failure toast.
 */
package com.bratevel.doolandbasesdk;

import android.os.AsyncTask;
import android.widget.Toast;

import com.bratevel.common.bean.MagInfo;
import com.bratevel.common.bean.OffMagazine;
import com.bratevel.common.data.DataManager;
import com.bratevel.common.util.CommonUtil;

import java.io.File;

/** 下载原版（pdf）或图文版，记入本地期刊架，完成后状态为2 */
final class DownloadTask extends AsyncTask<Object, Void, Boolean> {
    final MagDetailActivity activity;
    private final boolean isArticle;
    private final MagInfo mag;
    private final String id;
    private final String filePath;

    DownloadTask(MagDetailActivity activity, boolean isArticle, MagInfo mag, String id) {
        this.activity = activity;
        this.isArticle = isArticle;
        this.mag = mag;
        this.id = id;
        // The path is derived from both id and isArticle, so the two editions of an issue get
        // separate files.
        this.filePath = CommonUtil.getMagFilePath(id, isArticle);
    }

    @Override
    protected final void onPreExecute() {
        this.activity.magDao.add(new OffMagazine(this.id, this.mag.title, this.mag.coverUrl, this.filePath, 1));
        Toast.makeText(this.activity, "已添加到下载列表...", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected final Boolean doInBackground(Object... params) {
        // tw is 1 for the article edition and 0 for the original. mag.id goes into the request,
        // while id keys the local record.
        boolean ok = DataManager.download("/mag/download?id=" + this.mag.id + "&tw=" + (this.isArticle ? 1 : 0), new File(this.filePath));
        if (ok) {
            // The database update runs on the background thread, so the record's state is final
            // before onPostExecute runs.
            this.activity.magDao.setDownloadState(this.id, 2);
        } else {
            this.activity.magDao.delete(this.id);
        }
        return ok;
    }

    @Override
    protected final void onPostExecute(Boolean ok) {
        if (ok) {
            if (this.isArticle) {
                this.activity.tuwenAddLocalView.setText("图文本地阅读");
            } else {
                this.activity.addLocalView.setText("原版本地阅读");
            }
        } else {
            Toast.makeText(this.activity, "下载失败", Toast.LENGTH_SHORT).show();
        }
    }
}
