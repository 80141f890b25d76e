// A stand-in for the magazine SDK's WebGroupView: a swipe pager of web pages; the subclass loads each
// page's content (loadItem → setItemContent) and hears when a page is shown, hidden or tapped.
package com.bratevel.common.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.bratevel.magsdk.R;

public abstract class WebGroupView extends ViewPager {

	private final SparseArray<View> items = new SparseArray<View>();
	private int count;
	private int shown = -1;

	public WebGroupView(Context context) {
		super(context);
		setOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showItem(position);
			}
		});
	}

	public abstract void loadItem(int index);

	public abstract void onItemShown(int index);

	public abstract void onItemClick(int index);

	public abstract void onItemHidden(int index);

	/** shows count pages, starting at current */
	public void setItemCount(int count, int current) {
		this.count = count;
		setAdapter(new Items());
		setCurrentItem(current);
		showItem(current);
	}

	/** html of page index; null: loading failed, tap to retry */
	public void setItemContent(int index, String html) {
		View item = items.get(index);
		if (item != null) {
			item.findViewById(R.id.web_layout_pb).setVisibility(View.GONE);
			item.findViewById(R.id.web_layout_tv).setVisibility(html == null ? View.VISIBLE : View.GONE);
			if (html != null) {
				((WebView) item.findViewById(R.id.web_layout_mwv)).loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
			}
		}
	}

	private void showItem(int index) {
		if (shown != index) {
			if (shown >= 0) {
				onItemHidden(shown);
			}
			shown = index;
			onItemShown(index);
		}
	}

	private class Items extends PagerAdapter implements View.OnClickListener {

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View item = LayoutInflater.from(getContext()).inflate(R.layout.bratevel_web_layout, container, false);
			item.findViewById(R.id.web_layout_tv).setTag(position);
			item.findViewById(R.id.web_layout_tv).setOnClickListener(this);
			items.put(position, item);
			container.addView(item);
			loadItem(position);
			return item;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			items.remove(position);
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void onClick(View v) {
			int index = (Integer) v.getTag();
			v.setVisibility(View.GONE);
			items.get(index).findViewById(R.id.web_layout_pb).setVisibility(View.VISIBLE);
			onItemClick(index);
		}
	}
}
