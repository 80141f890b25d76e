// A stand-in for the magazine SDK's ReaderView: a swipe pager of page images; the subclass renders each page.
package com.bratevel.view.reader.page;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public abstract class ReaderView extends ViewPager {

	private final SparseArray<ImageView> pages = new SparseArray<ImageView>();
	private int count;

	public ReaderView(Context context) {
		super(context);
	}

	/** the page image, null while the page is not there */
	protected abstract Bitmap getPageBitmap(int index, int width, int height);

	public void setPageCount(int count) {
		this.count = count;
		setAdapter(new Pages());
	}

	/** page index is on screen or next to it and still empty */
	public boolean canShowPage(int index) {
		ImageView page = pages.get(index);
		return page != null && page.getDrawable() == null;
	}

	/** page index is on screen or next to it */
	public boolean canRefreshPage(int index) {
		return pages.get(index) != null;
	}

	/** draws page index again */
	public void showPage(int index) {
		ImageView page = pages.get(index);
		if (page != null) {
			int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
			int height = getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
			Bitmap bitmap = getPageBitmap(index, width, height);
			// an absent page leaves the view empty (setImageBitmap(null) would set an empty drawable)
			page.setImageDrawable(bitmap == null ? null : new BitmapDrawable(getResources(), bitmap));
		}
	}

	/** draws the pages again at the view's size */
	public void relayout() {
		for (int i = 0; i < pages.size(); i++) {
			showPage(pages.keyAt(i));
		}
	}

	private class Pages extends PagerAdapter {

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView page = new ImageView(getContext());
			pages.put(position, page);
			container.addView(page);
			showPage(position);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			pages.remove(position);
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
