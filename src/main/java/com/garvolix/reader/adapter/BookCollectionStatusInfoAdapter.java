/*
 * Shows library holding records, one row per BookCollectionDetail, with location, collection room,
 * call number, due date and item status. Rows alternate their background colour and hide the due
 * date when the record holds the literal "{}". Inflated views are recycled through a holder kept
 * in the view tag.
 */
package com.garvolix.reader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvolix.reader.R;
import com.garvolix.reader.bean.BookCollectionDetail;

import java.util.List;

public class BookCollectionStatusInfoAdapter
extends BaseAdapter {
	
	private Context context;
	
	private LayoutInflater mInflater;

	/**
	 * Kept by reference; a null list gives zero rows.
	 */
	private List<BookCollectionDetail> bookCollectionDetails;
	
	public BookCollectionStatusInfoAdapter(Context context, List<BookCollectionDetail> datas) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.bookCollectionDetails = datas;
	}

	public int getCount() {
		return bookCollectionDetails == null ? 0 : bookCollectionDetails.size();
	}

	public Object getItem(int position) {
		return bookCollectionDetails == null ? null : bookCollectionDetails.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Assumes a non-null list, which holds whenever getCount reported rows.
		final BookCollectionDetail bcDetail = bookCollectionDetails.get(position);
		ListItemView listItemView;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listview_bookcollection_info_item_layout, null);
			
			listItemView = new ListItemView();
			listItemView.bCollectionAddress = (TextView) convertView.findViewById(R.id.library_book_collection_library_address);
			listItemView.bCollectionRoom = (TextView) convertView.findViewById(R.id.library_book_collection_library_room);
			listItemView.bCollectionIndex = (TextView) convertView.findViewById(R.id.library_book_collection_library_index);
			listItemView.bCollectionReturnTime = (TextView) convertView.findViewById(R.id.library_book_collection_library_return_time);
			listItemView.bCollectionStatus = (TextView) convertView.findViewById(R.id.library_book_collection_status);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		
		// Even positions are transparent and odd ones beige, so position 3 is beige. Both branches
		// set a colour because a recycled view keeps whatever background it had before.
		if (position % 2 == 0) {
			convertView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
		} else {
			convertView.setBackgroundColor(context.getResources().getColor(R.color.beige));
		}
		listItemView.bCollectionAddress.setText(bcDetail.getBookLocation());
		listItemView.bCollectionRoom.setText(bcDetail.getBookCollection());
		listItemView.bCollectionIndex.setText(bcDetail.getBookCallReconst());
		
		// The literal "{}", compared ignoring case, marks a record with no due date. The due date
		// string must be non-null for this call.
		if (bcDetail.getBookDueDate().equalsIgnoreCase("{}")) {
			listItemView.bCollectionReturnTime.setVisibility(View.GONE);
		} else {
			// Made visible again explicitly because a recycled row may have been hidden for an
			// earlier record.
			listItemView.bCollectionReturnTime.setVisibility(View.VISIBLE);
			listItemView.bCollectionReturnTime.setText(bcDetail.getBookDueDate());
		}
		// The remaining text fields are set on every call so recycled rows never show stale
		// values.
		listItemView.bCollectionStatus.setText(bcDetail.getBookItemStatus());

		return convertView;
	}
	
	static class ListItemView {
		public TextView bCollectionAddress;
		public TextView bCollectionRoom;
		public TextView bCollectionIndex;
		public TextView bCollectionReturnTime;
		public TextView bCollectionStatus;
	}
}
