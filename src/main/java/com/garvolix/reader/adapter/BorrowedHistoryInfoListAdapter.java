/*
 * Shows a borrowing history in a list view, one BookHistory per row, with cover, title, borrow
 * date and place, and return date and place. Each row is inflated once and its child views are
 * kept in a ListItemView stored as the row's tag, so a recycled row is refilled without new
 * lookups. getCount and getItem treat a null list as empty.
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
import com.garvolix.reader.bean.BookHistory;
import com.garvolix.reader.util.DateUtils;
import com.garvolix.reader.util.StringUtils;

import java.util.List;

public class BorrowedHistoryInfoListAdapter extends BaseAdapter {

	private Context context;
	private List<BookHistory> bookInfos;
	private LayoutInflater mInflater;

	public BorrowedHistoryInfoListAdapter(Context context, List<BookHistory> datas) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		bookInfos = datas;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so the list view asks getView for no position.
		return bookInfos == null ? 0 : bookInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return bookInfos == null ? null : bookInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BookHistory bookInfo = bookInfos.get(position);
		ListItemView listItemView = null;
		// Only a new row is inflated and its six child views looked up; a recycled row reuses the
		// holder saved in its tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listview_borrowed_history_list_item_layout, null);
			listItemView = new ListItemView();
			listItemView.bookPic = (ImageView) convertView.findViewById(R.id.library_borrowed_history_book_pic);
			listItemView.bookTitle = (TextView) convertView.findViewById(R.id.library_borrowed_history_book_title);
			listItemView.bookBorrowDate = (TextView) convertView.findViewById(R.id.library_borrowed_history_book_borrow_date);
			listItemView.bookBorrowLib = (TextView) convertView.findViewById(R.id.library_borrowed_history_book_borrow_lib);
			listItemView.bookReturnDate = (TextView) convertView.findViewById(R.id.library_borrowed_history_book_return_date);
			listItemView.bookReturnLib = (TextView) convertView.findViewById(R.id.library_borrowed_history_book_return_lib);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		
		// An empty cover URL shows the default icon; otherwise the shared bitmap manager loads the
		// image into the view.
		if (!StringUtils.isEmpty(bookInfo.getBookPic())) {
			AppContext.bitmapManager.loadBitmap(bookInfo.getBookPic(), listItemView.bookPic);
		} else {
			listItemView.bookPic.setImageResource(R.drawable.default_icon_shlib);
		}		
		listItemView.bookTitle.setText(bookInfo.getBookName());
		String returnDate = "";
		String returnLib = "";
		// Example: an empty return date gives the not-returned text from resources and "..." as
		// the library; a set date is formatted and paired with the return location.
		if (StringUtils.isEmpty(bookInfo.getReturnDate())) {
			returnDate = context.getResources().getString(R.string.library_service_not_return_text);
			returnLib = "...";
		} else {
			returnDate = DateUtils.formatDate(bookInfo.getReturnDate());
			returnLib = bookInfo.getReturnLocation();
		}
		listItemView.bookReturnDate.setText(returnDate);
		listItemView.bookReturnLib.setText(returnLib);
		
		// The borrow date uses an explicit year-month-day pattern, while the return date uses
		// formatDate's one-argument form.
		listItemView.bookBorrowDate.setText(DateUtils.formatDate(bookInfo.getBorrowDate(), "yyyy-MM-dd"));
		listItemView.bookBorrowLib.setText(bookInfo.getBorrowLocation());
		return convertView;
	}

	/**
	 * Holds one row's child views and is kept as the row view's tag.
	 */
	static class ListItemView {
		public ImageView bookPic; //书的封面
		public TextView bookTitle; //书的名字
		public TextView bookBorrowDate; //书的借阅日期
		public TextView bookBorrowLib; //借阅地点
		public TextView bookReturnDate; //归还日期
		public TextView bookReturnLib; //归还地点
	}
}
