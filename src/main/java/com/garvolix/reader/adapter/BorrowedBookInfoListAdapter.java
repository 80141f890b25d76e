/*
 * Shows borrowed books with cover, title, status, borrow date, due date and a renew area. Covers
 * load through AppContext.bitmapManager after a default cover is set. Tapping the renew area of a
 * renewable book passes that book's bar code to the listener set with setOnRenewClickListener.
 * Rows recycle inflated views through a holder kept in the view tag.
 */
package com.garvolix.reader.adapter;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvolix.reader.AppContext;
import com.garvolix.reader.R;
import com.garvolix.reader.bean.BorrowedBookInfo;
import com.garvolix.reader.util.DateUtils;
import com.garvolix.reader.util.StringUtils;

import java.util.List;

public class BorrowedBookInfoListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;

    /**
     * Kept by reference; a null list gives zero rows.
     */
    private List<BorrowedBookInfo> borrowedBookInfos;

    private AppContext context;
    
    private Handler mHandler;

    public BorrowedBookInfoListAdapter(AppContext context, List<BorrowedBookInfo> datas, Handler handler) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.borrowedBookInfos = datas;
        this.mHandler = handler;
    }

    public int getCount() {
        return borrowedBookInfos == null ? 0 : borrowedBookInfos.size();
    }

    public Object getItem(int position) {
        return borrowedBookInfos == null ? null : borrowedBookInfos.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Marked final so the renew click listener can read this row's bar code.
        final BorrowedBookInfo borrowedBookInfo = borrowedBookInfos.get(position);
        ListItemView listItemView;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listview_borrowed_bookinfo_list_item_layout, null);

            listItemView = new ListItemView();

            listItemView.bookPic = (ImageView) convertView.findViewById(R.id.book_pic);
            listItemView.bookRenewLayout = (LinearLayout) convertView.findViewById(R.id.library_borrowed_book_renew);
            listItemView.borrowedBookName = (TextView) convertView.findViewById(R.id.library_borrowed_book_name);
            listItemView.borrowedBookStatus = (TextView) convertView.findViewById(R.id.library_borrowed_status);
            listItemView.borrowedDate = (TextView) convertView.findViewById(R.id.library_borrowed_book_borrowed_date);
            listItemView.expiredDate = (TextView) convertView.findViewById(R.id.library_borrowed_book_expiration_date);
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }

        // 封面
        listItemView.bookPic.setTag(null);
        // The default cover is set first so a recycled row never keeps the previous book's cover,
        // including when the new book has no picture url.
        listItemView.bookPic.setImageResource(R.drawable.book_cover_default);
        if (!StringUtils.isEmpty(borrowedBookInfo.getBookPic())) {
            AppContext.bitmapManager.loadBitmap(borrowedBookInfo.getBookPic(), listItemView.bookPic);
        }
        
        listItemView.borrowedBookName.setText(borrowedBookInfo.getName());
        listItemView.borrowedBookStatus.setText(borrowedBookInfo.getNowStatus());
        // Both dates go through DateUtils.formatDate before display.
        listItemView.borrowedDate.setText(DateUtils.formatDate(borrowedBookInfo.getBorrowTime()));
        listItemView.expiredDate.setText(DateUtils.formatDate(borrowedBookInfo.getDueTime()));

        // Uses StringUtils.toBoolean with false as its second argument; the background and click
        // behaviour below depend only on this result.
        boolean canRenew = StringUtils.toBoolean(borrowedBookInfo.getCanRenew(), false);
        if (canRenew) {
            // Renewable rows get the clickable style drawable; other rows get the focused drawable
            // in the else branch.
            listItemView.bookRenewLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.library_borrowed_book_renew_style));
            
            listItemView.bookRenewLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is read when the click happens, so one set after the rows are
					// drawn still applies; with no listener the tap does nothing.
					if (onRenewClickListener != null) {
						// Only the bar code is passed, so the receiver identifies the book by that
						// value alone.
						onRenewClickListener.onRenew(borrowedBookInfo.getBarCode());
					}
				}
			});
        } else {
        	listItemView.bookRenewLayout.setBackgroundResource(R.drawable.library_borrowed_book_renew_focused);
        	// 复用的行不能保留上一本书的续借监听
        	listItemView.bookRenewLayout.setOnClickListener(null);
        }
        return convertView;
    }

    
    /**
     * Callback for renew taps; it receives the bar code of the book in the tapped row.
     */
    public interface OnRenewClickListener {
    	public void onRenew(String barCode);
    }
	
	/**
	 * Shared by all rows; setting a new listener replaces the old one for every row.
	 */
	private OnRenewClickListener onRenewClickListener;
	
	public void setOnRenewClickListener(OnRenewClickListener onRenewClickListener) {
		this.onRenewClickListener = onRenewClickListener;
	}
    
    /**
     * Holder stored in each row's tag so getView can find the child views without searching again.
     */
    static class ListItemView {
    	// 封面
    	private ImageView bookPic;
        public TextView borrowedBookName;
        public TextView borrowedBookStatus;
        public TextView borrowedDate;
        public TextView expiredDate;
        public LinearLayout bookRenewLayout;
    }
}
