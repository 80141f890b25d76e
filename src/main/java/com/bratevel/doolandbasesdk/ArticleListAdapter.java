/*
 * Shows each article's title and intro in a two-line system row. Tapping a row opens
 * ArticleDetailActivity with the whole list and the tapped position, so the reader can page
 * through the rest. setData replaces the list and refreshes the view. getView stores the row's
 * position in its tag, and onClick reads it back.
 */
package com.bratevel.doolandbasesdk;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bratevel.common.bean.ArticleItem;

import java.util.ArrayList;
import java.util.List;

/** 文章列表；点一篇打开 ArticleDetailActivity，可左右翻看其余各篇 */
public final class ArticleListAdapter extends BaseAdapter implements View.OnClickListener {
    private final Context context;
    /**
     * Starts empty so getCount is 0 before the first setData.
     */
    private ArrayList<ArticleItem> data = new ArrayList<ArticleItem>();

    public ArticleListAdapter(Context context) {
        this.context = context;
    }

    final void setData(List<ArticleItem> data) {
        // Held as an ArrayList, which is Serializable, so onClick can put the whole list in the
        // intent.
        this.data = new ArrayList<ArticleItem>(data);
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return this.data.size();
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
            convertView = LayoutInflater.from(this.context).inflate(android.R.layout.simple_list_item_2, parent, false);
            // The listener is attached once per inflated row, and recycled rows keep it.
            convertView.setOnClickListener(this);
        }
        // The tag is rewritten on every bind because a recycled row may now show another position.
        convertView.setTag(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(this.data.get(position).title);
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(this.data.get(position).intro);
        return convertView;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(this.context, ArticleDetailActivity.class);
        intent.putExtra("articles", this.data);
        // The position read back from the tag becomes the starting page in ArticleDetailActivity.
        intent.putExtra("index", (Integer) v.getTag());
        this.context.startActivity(intent);
    }
}
