// A stand-in for the magazine SDK's HeaderGridView: a scrolling list of cells under a header view that
// reports its scroll state and when its end is reached (built on ListView, which has header views).
package com.bratevel.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

public class HeaderGridView extends ListView implements AbsListView.OnScrollListener {

	private OnGridScrollListener listener;
	/** item count when onLoadMore was last called */
	private int loadMoreCount = -1;

	public HeaderGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnGridScrollListener(OnGridScrollListener listener) {
		this.listener = listener;
		setOnScrollListener(this);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		listener.onScrollStateChanged(scrollState);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (totalItemCount > getHeaderViewsCount() && firstVisibleItem + visibleItemCount >= totalItemCount
				&& loadMoreCount != totalItemCount) {
			loadMoreCount = totalItemCount;
			listener.onLoadMore();
		}
	}
}
