// A stand-in for the magazine SDK's OnGridScrollListener: scroll state changes and "end reached" of a HeaderGridView.
package com.bratevel.common.view;

public interface OnGridScrollListener {

	void onScrollStateChanged(int scrollState);

	void onLoadMore();
}
