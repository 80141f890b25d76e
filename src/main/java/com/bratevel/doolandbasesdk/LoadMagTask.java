/*
 * Loads a magazine's detail through magManager off the main thread. On success it fills the detail
 * screen: cover, title, date, description, whether the online and article actions show, and the
 * labels of both download buttons based on local records. It then starts the first series page
 * load only if the grid is still empty. Status 0 shows the server message; any other result only
 * hides the loading indicator.
 */
package com.bratevel.doolandbasesdk;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.bratevel.common.bean.MagDetailResult;
import com.bratevel.common.bean.OffMagazine;
import com.bratevel.image.loader.core.ImageLoader;

import java.util.List;

final class LoadMagTask extends AsyncTask {
    final MagDetailActivity activity;
    private final String magId;

    LoadMagTask(MagDetailActivity activity, String magId) {
        this.activity = activity;
        this.magId = magId;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        return this.activity.magManager.getMagDetail(this.magId);
    }

    @Override
    protected final void onPostExecute(Object obj) {
        MagDetailResult result = (MagDetailResult)obj;
        super.onPostExecute(result);
        // Placed before the status checks so the indicator shown by loadDetail is hidden on every
        // outcome.
        this.activity.hideLoading();
        if(!this.isCancelled()) {
            if(result != null && result.status == 1) {
                this.activity.magInfo = result.data;
                Log.i("mg", this.activity.magInfo.toString());
                ImageLoader.display(this.activity.iconView, this.activity.magInfo.coverUrl);
                this.activity.nameView.setText(this.activity.magInfo.title);
                this.activity.pubdateView.setText(this.activity.magInfo.pubDate);
                this.activity.descView.setText(this.activity.magInfo.description);
                if(this.activity.magInfo.onlineFlag == 1) {
                    this.activity.onlineView.setVisibility(View.VISIBLE);
                } else {
                    this.activity.onlineView.setVisibility(View.GONE);
                }

                // The article view and the picture-text download button share one flag, so they
                // always appear or disappear together.
                if(this.activity.magInfo.articleFlag == 1) {
                    this.activity.articleView.setVisibility(View.VISIBLE);
                    this.activity.tuwenAddLocalView.setVisibility(View.VISIBLE);
                } else {
                    this.activity.articleView.setVisibility(View.GONE);
                    this.activity.tuwenAddLocalView.setVisibility(View.GONE);
                }

                // Original-edition records use the plain magazine id. Download state 2 means the
                // download is finished, so the button offers local reading instead of downloading.
                OffMagazine offMag = this.activity.magDao.getOffmagzineById(this.activity.magInfo.id);
                String addLocalText;
                if(offMag != null && offMag.getDownloadState() == 2) {
                    addLocalText = "原版本地阅读";
                } else {
                    addLocalText = "原版下载";
                }

                this.activity.addLocalView.setText(addLocalText);
                // Picture-text records are stored under the id with a "tw" prefix, the same id
                // startDownload builds.
                offMag = this.activity.magDao.getOffmagzineById("tw" + this.activity.magInfo.id);
                String tuwenText;
                if(offMag != null && offMag.getDownloadState() == 2) {
                    tuwenText = "图文本地阅读";
                } else {
                    tuwenText = "图文下载";
                }

                this.activity.tuwenAddLocalView.setText(tuwenText);
                // Both download buttons become clickable here, after magInfo has been set.
                this.activity.addLocalView.setClickable(true);
                this.activity.tuwenAddLocalView.setClickable(true);
                List listData = this.activity.adapter.getData();
                // Mode 0 with the seriesId loads the first page. A grid that already has data, for
                // example after onNewIntent loads another magazine, keeps its current list.
                if(listData == null || listData.isEmpty()) {
                    this.activity.startPageTask(0, this.activity.magInfo.seriesId);
                }
            } else if(result != null && result.status == 0) {
                Toast.makeText(this.activity.hostActivity, result.message, Toast.LENGTH_SHORT).show();
            }
        }

    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
    }
}
