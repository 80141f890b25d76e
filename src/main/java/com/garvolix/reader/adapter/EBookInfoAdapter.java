/*
 * Lists e-books, one EBookInfo per row, with cover, title, author, publisher and class, plus a
 * marker for books already downloaded. The marker shows only when the user was logged in when the
 * adapter was built and checkDownloadStatus confirms three things: a stored "true" flag, a
 * directory reported by EBookDetailActivity.dirByIsbn, and at least one image path. Rows are
 * recycled through a ListItemView holder kept in each row's tag.
 */
package com.garvolix.reader.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvolix.reader.AppContext;
import com.garvolix.reader.R;
import com.garvolix.reader.bean.EBookInfo;
import com.garvolix.reader.ui.EBookDetailActivity;
import com.garvolix.reader.util.StringUtils;

import java.util.List;

public class EBookInfoAdapter extends BaseAdapter {

	/**
	 * This is the prefix for property keys, and a book's key is this prefix followed by its ISBN.
	 */
	private static final String KEY = "SHR";

	private List<EBookInfo> eBookInfos;
	private Context context;
	private LayoutInflater mInflater;
	private AppContext appContext;
	/**
	 * This is read once in the constructor, so a later login or logout shows only after a new
	 * adapter is built.
	 */
	private boolean isLogin = false;

	public EBookInfoAdapter(Context context, List<EBookInfo> datas) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		eBookInfos = datas;
		//获取当前登录状态
		appContext = ((AppContext) ((Activity) context).getApplication());
		isLogin = appContext.isLogin();
	}

	@Override
	public int getCount() {
		return eBookInfos == null ? 0 : eBookInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return eBookInfos == null ? null : eBookInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EBookInfo result = eBookInfos.get(position);
		ListItemView listItemView = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listview_ebook_list_item_layout, null);
			listItemView = new ListItemView();
			listItemView.bookPic = (ImageView) convertView.findViewById(R.id.book_pic);
			listItemView.bookName = (TextView) convertView.findViewById(R.id.book_name);
			listItemView.bookAuthor = (TextView) convertView.findViewById(R.id.book_author);
			listItemView.bookPress = (TextView) convertView.findViewById(R.id.book_press);
			listItemView.bookType = (TextView) convertView.findViewById(R.id.book_type);
			listItemView.bookCached = (TextView) convertView.findViewById(R.id.book_cached);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		
		// Clearing the tag and setting the default cover first makes a recycled row start from the
		// default cover, not the previous book's cover. A non-empty URL then starts a load.
		listItemView.bookPic.setTag(null);
		listItemView.bookPic.setImageResource(R.drawable.book_cover_default);
		if (!StringUtils.isEmpty(result.getCover())) {
			AppContext.bitmapManager.loadBitmap(result.getCover(), listItemView.bookPic);
		}
		listItemView.bookName.setText(result.getTitle());
		listItemView.bookAuthor.setText(result.getAuthor());
		listItemView.bookPress.setText(result.getPublisher());
		listItemView.bookType.setText(result.getClassa());
		
		boolean valid = isLogin && checkDownloadStatus(result);
		if (valid) {
			listItemView.bookCached.setVisibility(View.VISIBLE);
		} else {
			listItemView.bookCached.setVisibility(View.GONE);
		}
		return convertView;
	}

	private boolean checkDownloadStatus(EBookInfo eBookInfo) {
		boolean cacheValid = false;
		// Example: ISBN "123" gives the key KEY + "123", and the stored value must equal "true"
		// exactly.
		String cacheKey = KEY + eBookInfo.getIsbn();
		String cachedStatus = appContext.getProperty(cacheKey);
		boolean hasCache = EBookDetailActivity.dirByIsbn(eBookInfo);

		if ("true".equals(cachedStatus) && hasCache) {
			// The path lookup runs only when both earlier checks pass, using the id stored under
			// the last cached login name; a null or empty array leaves the result false.
			String cardId = appContext.getProperty("lastcache_loginusername");
			String[] result = appContext.getEBookImgPath(eBookInfo.getIsbn(), cardId);
			if (result != null && result.length > 0) {
				cacheValid = true;
			}
		}
		return cacheValid;
	}
	
	static class ListItemView {
		public ImageView bookPic; //电子书的封面
		public TextView bookName; //电子书的书名
		public TextView bookAuthor; //电子书的作者
		public TextView bookPress; //出版社
		public TextView bookType; //类型
		public TextView bookCached; //是否已下载
	}
}
