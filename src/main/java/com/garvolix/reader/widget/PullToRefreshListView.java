/*
 * A ListView whose hidden header is pulled into view by dragging down at the top of the list;
 * releasing past a threshold starts a refresh. onScroll keeps track of the first visible row.
 * onTouchEvent walks a small state machine from DONE through PULL_TO_REFRESH and
 * RELEASE_TO_REFRESH to REFRESHING, and changeHeaderViewByState redraws the header for each state.
 * The refresh listener is called once on entering REFRESHING. The state stays there, and new pulls
 * are ignored, until the caller calls onRefreshComplete.
 */
package com.garvolix.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garvolix.reader.R;

/**
 * 下拉刷新列表：第 0 行是刷新头（pull_to_refresh_head，不可点击），数据行从 1 开始。
 * 调用者若另设 OnScrollListener，须把 onScroll / onScrollStateChanged 转给本控件。
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

	// 下拉距离与头部露出高度之比
	private final static int RATIO = 3;

	private final static int DONE = 0;
	private final static int PULL_TO_REFRESH = 1;
	private final static int RELEASE_TO_REFRESH = 2;
	private final static int REFRESHING = 3;

	private View headView;
	private TextView tipsTextview;
	private TextView lastUpdatedTextView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;

	/**
	 * Header height, measured before the header joins the list; a top padding of minus this value
	 * hides the header.
	 */
	private int headContentHeight;
	private int firstItemIndex;
	/**
	 * isRecorded and startY hold where the current gesture began at the top of the list; they are
	 * set once per gesture and cleared on ACTION_UP.
	 */
	private boolean isRecorded;
	private int startY;
	private int state;

	private OnRefreshListener refreshListener;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headView = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_head, null);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextview = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);

		// 在加入列表前量出刷新头的高度
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		headView.measure(unspecified, unspecified);
		headContentHeight = headView.getMeasuredHeight();
		addHeaderView(headView, null, false);
		super.setOnScrollListener(this);

		// Starting in DONE gives the header its negative padding, so it is hidden at first.
		state = DONE;
		changeHeaderViewByState();
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		firstItemIndex = firstVisibleItem;
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (firstItemIndex == 0 && !isRecorded) {
				startY = (int) event.getY();
				isRecorded = true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (state != REFRESHING) {
				if (state == PULL_TO_REFRESH) {
					state = DONE;
					changeHeaderViewByState();
				} else if (state == RELEASE_TO_REFRESH) {
					state = REFRESHING;
					changeHeaderViewByState();
					onRefresh();
				}
			}
			isRecorded = false;
			break;
		case MotionEvent.ACTION_MOVE:
			int tempY = (int) event.getY();
			// A gesture that began lower down records its start once scrolling brings row 0 into
			// view.
			if (!isRecorded && firstItemIndex == 0) {
				isRecorded = true;
				startY = tempY;
			}
			if (state != REFRESHING && isRecorded) {
				// With a 60-pixel header, a 180-pixel drag gives pulled 60 and reaches
				// RELEASE_TO_REFRESH; a 150-pixel drag gives 50 and a padding of -10.
				int pulled = (tempY - startY) / RATIO;
				if (state == RELEASE_TO_REFRESH) {
					// Keeps the list at its top while the header grows.
					setSelection(0);
					if (pulled < headContentHeight && tempY - startY > 0) {
						state = PULL_TO_REFRESH;
						changeHeaderViewByState();
					} else if (tempY - startY <= 0) {
						state = DONE;
						changeHeaderViewByState();
					}
				} else if (state == PULL_TO_REFRESH) {
					setSelection(0);
					if (pulled >= headContentHeight) {
						state = RELEASE_TO_REFRESH;
						changeHeaderViewByState();
					} else if (tempY - startY <= 0) {
						state = DONE;
						changeHeaderViewByState();
					}
				} else if (state == DONE) {
					if (tempY - startY > 0) {
						state = PULL_TO_REFRESH;
						changeHeaderViewByState();
					}
				}
				if (state == PULL_TO_REFRESH || state == RELEASE_TO_REFRESH) {
					// Padding is pulled minus the header height: negative while the header is
					// partly shown, zero at the threshold, and larger beyond it.
					headView.setPadding(0, pulled - headContentHeight, 0, 0);
				}
			}
			break;
		}
		// The event always reaches ListView as well, so ordinary scrolling still works.
		return super.onTouchEvent(event);
	}

	/**
	 * Only REFRESHING and DONE set the padding; in the two pulling states onTouchEvent sets it
	 * from the drag.
	 */
	private void changeHeaderViewByState() {
		switch (state) {
		case RELEASE_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextview.setText(R.string.pull_to_refresh_release_label);
			break;
		case PULL_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextview.setText(R.string.pull_to_refresh_pull_label);
			break;
		case REFRESHING:
			headView.setPadding(0, 0, 0, 0);
			progressBar.setVisibility(View.VISIBLE);
			arrowImageView.setVisibility(View.GONE);
			tipsTextview.setText(R.string.pull_to_refresh_refreshing_label);
			break;
		case DONE:
			headView.setPadding(0, -1 * headContentHeight, 0, 0);
			progressBar.setVisibility(View.GONE);
			tipsTextview.setText(R.string.pull_to_refresh_pull_label);
			break;
		}
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}

	public void onRefreshComplete(String lastUpdated) {
		lastUpdatedTextView.setText(lastUpdated);
		onRefreshComplete();
	}

	/**
	 * Must be called after each refresh, or the header stays open and pulls are ignored.
	 */
	public void onRefreshComplete() {
		state = DONE;
		changeHeaderViewByState();
	}

	/**
	 * With no listener set, the state still becomes REFRESHING.
	 */
	private void onRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}
}
