/*
 * Lists libraries, one Library per row, showing name, district, address and telephone as plain
 * text. Each row is inflated once and its four TextViews are kept in a ListItemView stored as the
 * row's tag, so a recycled row is refilled without new lookups. A null list counts as empty.
 */
package com.garvolix.reader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvolix.reader.R;
import com.garvolix.reader.bean.Library;

import java.util.List;

public class LibrarysAdapter extends BaseAdapter {

	private Context context;
	private List<Library> libraries;
	private LayoutInflater mInflater;

	public LibrarysAdapter(Context context, List<Library> datas) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		libraries = datas;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so getView is not asked for any position.
		return libraries == null ? 0 : libraries.size();
	}

	@Override
	public Object getItem(int position) {
		return libraries == null ? null : libraries.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Library result = libraries.get(position);
		ListItemView listItemView = null;
		// Only a new row is inflated; a recycled row reuses the holder from its tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listview_library_item_layout, null);
			listItemView = new ListItemView();
			listItemView.libName = (TextView) convertView.findViewById(R.id.lib_name);
			listItemView.libDistrict = (TextView) convertView.findViewById(R.id.lib_district);
			listItemView.libAddress = (TextView) convertView.findViewById(R.id.lib_address);
			listItemView.libContacts = (TextView) convertView.findViewById(R.id.lib_contact);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		listItemView.libName.setText(result.getLibName());
		listItemView.libDistrict.setText(result.getDistrict());
		listItemView.libAddress.setText(result.getAddress());
		// The contact view shows the library's telephone value.
		listItemView.libContacts.setText(result.getTelephone());
		return convertView;
	}

	/**
	 * Holds one row's TextViews and is kept as the row's tag.
	 */
	static class ListItemView {
		public TextView libName; //区域馆的名称
		public TextView libDistrict; //区域名
		public TextView libAddress;  //区域馆的地址
		public TextView libContacts; //联系电话
	}
}
