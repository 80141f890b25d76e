// Part of the stand-in for the magazine SDK's base activities: the title bar (back, title, right button)
// and the loading bar they put above the screen's content.
package com.bratevel.common.base;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

final class TitleBar implements View.OnClickListener {

	private final Activity activity;
	private TextView backView;
	private TextView titleView;
	private TextView rightView;
	private View loadingView;
	private OnActionListener backListener;
	private OnActionListener rightListener;

	TitleBar(Activity activity) {
		this.activity = activity;
	}

	/** the root view: title bar over the content, with the loading bar */
	View wrap(View content) {
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		LinearLayout bar = new LinearLayout(activity);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.setBackgroundColor(0xff1e88e5);
		backView = barText("返回", bar, 0);
		titleView = barText("", bar, 1);
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextSize(18);
		rightView = barText("", bar, 0);
		root.addView(bar, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		FrameLayout body = new FrameLayout(activity);
		body.addView(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		loadingView = new ProgressBar(activity);
		loadingView.setVisibility(View.GONE);
		body.addView(loadingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		root.addView(body, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		return root;
	}

	private TextView barText(String text, LinearLayout bar, int weight) {
		TextView view = new TextView(activity);
		view.setText(text);
		view.setTextColor(Color.WHITE);
		view.setPadding(24, 24, 24, 24);
		view.setOnClickListener(this);
		bar.addView(view, new LinearLayout.LayoutParams(weight == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : 0, ViewGroup.LayoutParams.WRAP_CONTENT, weight));
		return view;
	}

	@Override
	public void onClick(View v) {
		if (v == backView) {
			if (backListener != null) {
				backListener.onAction();
			} else {
				activity.finish();
			}
		} else if (v == rightView && rightListener != null) {
			rightListener.onAction();
		}
	}

	void setBackListener(OnActionListener listener) {
		backListener = listener;
	}

	void hideBackButton() {
		backView.setVisibility(View.GONE);
	}

	void setTitleText(String text) {
		titleView.setText(text);
	}

	void setRight(String text, int drawableRes, OnActionListener listener) {
		rightView.setText(text);
		rightView.setCompoundDrawablesWithIntrinsicBounds(drawableRes, 0, 0, 0);
		rightListener = listener;
	}

	void setLoading(boolean show) {
		loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
	}
}
