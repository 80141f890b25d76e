/*
 * Grid adapter for shelf records. Each cell shows the cover, name, edition and download state, and
 * a tap opens the matching reader once the download is finished. The record itself is stored in
 * the cell's tag for onClick. The edition is decided by the record id: an id starting with tw is
 * the article edition, anything else the original.
 */
package com.bratevel.doolandbasesdk;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bratevel.common.bean.OffMagazine;
import com.bratevel.common.util.ActivityUtil;
import com.bratevel.image.loader.core.ImageLoader;
import com.bratevel.magsdk.R;

import java.util.List;

/** 期刊架的格子：封面、名称、状态；已下载的点开阅读 */
final class LocalMagAdapter extends BaseAdapter implements View.OnClickListener {
    private final Activity activity;
    /**
     * Null until setData is called, and getCount treats that as an empty grid.
     */
    private List<OffMagazine> data;

    LocalMagAdapter(Activity activity) {
        this.activity = activity;
    }

    final void setData(List<OffMagazine> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return this.data == null ? 0 : this.data.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.data.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(this.activity).inflate(R.layout.bratevel_item_periodical, parent, false);
            // The listener is set once per inflated cell, and recycled cells keep it.
            convertView.setOnClickListener(this);
        }
        OffMagazine mag = this.data.get(position);
        // The tag is rewritten on every bind, so a recycled cell reports the record it now shows.
        convertView.setTag(mag);
        ImageLoader.display((ImageView) convertView.findViewById(R.id.item_periodical_iv), mag.getCoverPath());
        String edition = mag.getMagazineId().startsWith("tw") ? "图文 " : "原版 ";
        ((TextView) convertView.findViewById(R.id.item_periodical_tv)).setText(mag.getMagazineName() + "\n" + edition + (mag.getDownloadState() == 2 ? "已下载" : "下载中"));
        return convertView;
    }

    @Override
    public final void onClick(View v) {
        OffMagazine mag = (OffMagazine) v.getTag();
        // A record not in state 2 only shows a toast, so its file is never opened here.
        if (mag.getDownloadState() != 2) {
            Toast.makeText(this.activity, "正在下载...", Toast.LENGTH_SHORT).show();
        } else if (mag.getMagazineId().startsWith("tw")) {
            // The article edition opens with just the file path, while the original reader also
            // gets the id, name and cover.
            ActivityUtil.openArticleReader(this.activity, mag.getFilePath());
        } else {
            ActivityUtil.openMagReader(this.activity, mag.getFilePath(), mag.getMagazineId(), mag.getMagazineName(), mag.getCoverPath());
        }
    }
}
