/*
 * Lists search results, one SearchInfo per row, with cover, title, author, publisher and date.
 * Each row is inflated once and its views are kept in a ListItemView stored as the row's tag, so a
 * recycled row is refilled without new lookups. Every call resets the cover to the default before
 * any load, and a null list counts as empty.
 */
package com.garvolix.reader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvolix.reader.AppContext;
import com.garvolix.reader.R;
import com.garvolix.reader.bean.SearchInfo;
import com.garvolix.reader.util.StringUtils;

import java.util.List;

public class SearchResultAdapter extends BaseAdapter {

	private Context context;
	private List<SearchInfo> searchInfos;
	private LayoutInflater mInflater;

	public SearchResultAdapter(Context context, List<SearchInfo> datas) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		searchInfos = datas;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so getView is not asked for any position.
		return searchInfos == null ? 0 : searchInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return searchInfos == null ? null : searchInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SearchInfo result = searchInfos.get(position);
		ListItemView listItemView = null;
		// Only a new row is inflated and its five views looked up; a recycled row reuses the
		// holder from its tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listview_search_result_item_layout, null);
			listItemView = new ListItemView();
			listItemView.bookPic = (ImageView) convertView.findViewById(R.id.book_pic);
			listItemView.bookName = (TextView) convertView.findViewById(R.id.book_name);
			listItemView.bookAuthor = (TextView) convertView.findViewById(R.id.book_author);
			listItemView.bookPress = (TextView) convertView.findViewById(R.id.book_press);
			listItemView.bookPublishDate = (TextView) convertView.findViewById(R.id.book_publish_date);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		
		// A recycled row drops the earlier cover; the cover is loaded only for a non-empty URL.
		listItemView.bookPic.setTag(null);
		listItemView.bookPic.setImageResource(R.drawable.book_cover_default);
		if (!StringUtils.isEmpty(result.getCover())) {
			// The shared bitmap manager loads the image into the view, replacing the default cover
			// set above.
			AppContext.bitmapManager.loadBitmap(result.getCover(), listItemView.bookPic);
		}
		listItemView.bookName.setText(result.getTitle());
		listItemView.bookAuthor.setText(result.getAuthor());
		listItemView.bookPress.setText(result.getPublisher());
		// The date is shown as given by the result, without formatting.
		listItemView.bookPublishDate.setText(result.getDate());
		return convertView;
	}

	/**
	 * Holds one row's views and is kept as the row's tag.
	 */
	static class ListItemView {
		public ImageView bookPic; //书或期刊等封面
		public TextView bookName; //书或期刊等名称
		public TextView bookAuthor; //书或期刊等作者
		public TextView bookPress; //书或期刊等出版社
		public TextView bookPublishDate; //书或期刊等出版日期
	}
}
