/*
 * Shows a dialog listing the keys of a map of collection locations as single-choice rows and
 * reports the picked label to a listener. The list is built in onCreate from locationsMap with an
 * "all" entry first, and listIndexCache keeps the last picked row so it is checked again when the
 * list is built.
 */
package com.garvolix.reader.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garvolix.reader.R;
import com.garvolix.reader.bean.BookCollectionDetail;
import com.garvolix.reader.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LibrarySingleChoiceListDialog extends Dialog {
	private Context mContext;
	private Map<String, List<BookCollectionDetail>> locationsMap = new HashMap<String, List<BookCollectionDetail>>();
	private ListView 	dlgSingleListView;
	private OnSingleCheckedListItemClickListener onItemClickListener;
	private List<String> datasList = new ArrayList<String>();
	private String mTitle;
	/**
	 * Index into datasList; the default 0 checks the "all" entry.
	 */
	private int listIndexCache =0;
	
	public LibrarySingleChoiceListDialog(Context context, int theme, Map<String, List<BookCollectionDetail>> datas) {
		super(context, theme);
		this.mContext = context;
		this.locationsMap = datas;
		init();
	}

	public LibrarySingleChoiceListDialog(Context context, Map<String, List<BookCollectionDetail>> datas) {
		super(context);
		this.mContext = context;
		this.locationsMap = datas;
		init();
	}
	
	/**
	 * This overloads rather than overrides Dialog.setTitle, and the value is read only in
	 * onCreate, so it must be set before the dialog is first shown.
	 */
	public void setTitle(String title) {
		this.mTitle = title;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_choice_dialog_layout);
		LinearLayout layout = (LinearLayout) this.findViewById(R.id.content_layout);
		ViewGroup.LayoutParams mParams = layout.getLayoutParams();
		// The content is 80 px narrower than the screen, for example 640 px on a 720 px wide
		// display.
		mParams.width=mContext.getResources().getDisplayMetrics().widthPixels-80;
		layout.setLayoutParams(mParams);
		TextView title = (TextView) this.findViewById(R.id.title);
		if(!StringUtils.isEmpty(mTitle)) {
			title.setText(mTitle);
		}
		Button cancleBtn = (Button) this.findViewById(R.id.cancleBtn);
		cancleBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LibrarySingleChoiceListDialog.this.dismiss();
			}
		});
		
		dlgSingleListView = (ListView) this.findViewById(R.id.single_choice_list);
		fillDatasList();		
		ArrayAdapter<String> singleArrayAdapter = new ArrayAdapter<String>(mContext, R.layout.listview_single_choice_item_layout, R.id.text1, datasList);
		
		dlgSingleListView.setAdapter(singleArrayAdapter);
		
		dlgSingleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (onItemClickListener != null) {
					// The cache and the callback only change when a listener is set, but the row
					// is checked either way.
					listIndexCache = arg2;
					String s = datasList.get(arg2);
					onItemClickListener.onItemClick(s);
				}
				dlgSingleListView.setItemChecked(arg2, true);
			}
		});
		dlgSingleListView.setItemChecked(listIndexCache, true);
	}
	
	private void fillDatasList(){
		
		// An empty map leaves the list empty, with no "all" entry either.
		if(locationsMap.size()>0){
			//首项为“全部”
			datasList.add("全部"); 
				
			// 遍历map中的键，跳过空白键
			for (Map.Entry<String, List<BookCollectionDetail>> entry : locationsMap.entrySet()) {
				String s = entry.getKey();
				
				if(s.trim().length()!=0){
					datasList.add(s);
				}
			} 
			
		}
	}
	
	public void init() {
		this.setCanceledOnTouchOutside(true);
	}
	
	public void showDialog() {
		this.show();
	}
	
	public void setOnSingleCheckedListItemClickListener(OnSingleCheckedListItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}
	
	public interface OnSingleCheckedListItemClickListener {
		public void onItemClick(String label);
	}
}
