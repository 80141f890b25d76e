// A stand-in for the magazine SDK's MagGridAdapter: magazine cells (cover, title, date); a cell opens the
// magazine's detail page.
package com.bratevel.common.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratevel.common.bean.MagInfo;
import com.bratevel.doolandbasesdk.MagDetailActivity;
import com.bratevel.image.loader.core.ImageLoader;
import com.bratevel.magsdk.R;

import java.util.ArrayList;
import java.util.List;

public class MagGridAdapter extends BaseAdapter implements View.OnClickListener {

	private final Context context;
	private final int layout;
	private List data = new ArrayList();

	public MagGridAdapter(Context context) {
		this(context, R.layout.bratevel_grid_item_recommend);
	}

	MagGridAdapter(Context context, int layout) {
		this.context = context;
		this.layout = layout;
	}

	public void setData(List data) {
		this.data = data;
		notifyDataSetChanged();
	}

	public List getData() {
		return data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layout, parent, false);
			convertView.setOnClickListener(this);
		}
		MagInfo mag = (MagInfo) data.get(position);
		convertView.setTag(mag);
		ImageLoader.display((ImageView) convertView.findViewById(R.id.mImageView), mag.coverUrl);
		((TextView) convertView.findViewById(R.id.nameTv)).setText(mag.title);
		((TextView) convertView.findViewById(R.id.dateTv)).setText(mag.pubDate);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(context, MagDetailActivity.class);
		intent.putExtra("magId", ((MagInfo) v.getTag()).id);
		context.startActivity(intent);
	}
}
