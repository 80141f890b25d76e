// A stand-in for the magazine SDK's SearchResultAdapter: magazine rows (cover, title, date, description);
// a row opens the magazine's detail page.
package com.bratevel.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratevel.common.bean.MagInfo;
import com.bratevel.magsdk.R;

public class SearchResultAdapter extends MagGridAdapter {

	public SearchResultAdapter(Context context) {
		super(context, R.layout.bratevel_list_item_categorylist);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		((TextView) view.findViewById(R.id.introTv)).setText(((MagInfo) getItem(position)).description);
		return view;
	}
}
