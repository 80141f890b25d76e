/*
 * Lays out categories in rows of two, where each entry of the outer list holds one row's
 * categories. Every call inflates a new row, fills up to two labels with class type names, adds an
 * icon for two special names, and alternates the background by even and odd position. A tap on
 * either label area reads the label text and passes it to the listener set through
 * setOnTextViewClickListener.
 */
package com.garvolix.reader.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvolix.reader.R;
import com.garvolix.reader.bean.Category;
import com.garvolix.reader.ui.CategoryActivity;

import java.util.List;

public class CategoryAdapter extends BaseAdapter {

	/**
	 * Stays null until setOnTextViewClickListener is called, and taps are ignored while it is
	 * null.
	 */
	public OnClickListener onClickListener;

	private LayoutInflater mInflater; 
	private List<List<Category>> categLists;
	private Context mContext;
	
	
	public CategoryAdapter(Context context, List<List<Category>> datas){
		mContext = context;
		mInflater = LayoutInflater.from(context); 
		categLists = datas;
	}
	
	@Override
	public int getCount() {
		return categLists != null ? categLists.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return categLists != null ? categLists.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout ll = (LinearLayout) mInflater.inflate(R.layout.gridview_category_item_layout, null);
		RelativeLayout name_tv_rl1 = (RelativeLayout) ll.findViewById(R.id.category_name1_tv_rl);
		RelativeLayout name_tv_rl2 = (RelativeLayout) ll.findViewById(R.id.category_name2_tv_rl);
		
		final TextView name_tv1 = (TextView) ll.findViewById(R.id.category_name1_tv);
		final TextView name_tv2 = (TextView) ll.findViewById(R.id.category_name2_tv);
		name_tv_rl1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The label is taken as the first child of the tapped RelativeLayout, so the
				// layout must keep the TextView at index 0.
				TextView tv = (TextView) ((RelativeLayout)v).getChildAt(0);
				if (onClickListener != null) {
					onClickListener.onClick(tv.getText().toString());
				}
			}
		});
		name_tv_rl2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView tv = (TextView) ((RelativeLayout)v).getChildAt(0);
				if (onClickListener != null) {
					onClickListener.onClick(tv.getText().toString());
				}
			}
		});
		// A row list with one entry fills only the first label, and the second keeps the layout's
		// own text; null entries are skipped the same way.
		List<Category> category = categLists.get(position);
		if (category.size() > 0 && category.get(0) != null) {
			setDrawable(name_tv1, category.get(0).getClassType());
		}
		if (category.size() > 1 && category.get(1) != null) {
			setDrawable(name_tv2, category.get(1).getClassType());
		}

		//分类背景颜色交替
		if (position % 2 == 0) {
			ll.setBackgroundColor(Color.parseColor("#ebebeb"));
		}
		else {
			ll.setBackgroundColor(Color.parseColor("#e0e0e0"));
		}
		return ll;
	}

	/**
	 * Sets the text, then adds a right-side drawable when the type matches CategoryActivity.epub
	 * or CategoryActivity.hot, ignoring case; any other type gets no drawable here.
	 */
	private void setDrawable(final TextView tv, String classType) {		
		tv.setText(classType);
		if (CategoryActivity.epub.equalsIgnoreCase(classType)) {
			tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.fresh, 0);
		} else if (CategoryActivity.hot.equalsIgnoreCase(classType)) {
			tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.hot, 0);
		}
	}

	
	public interface OnClickListener {

		public abstract void onClick(String categoryName);
	}

	public void setOnTextViewClickListener(OnClickListener listener)
	{
		this.onClickListener = listener;
	}
}
