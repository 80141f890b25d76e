// Part of the stand-in for the magazine SDK's base activities: the title bar (back, title, right button)
// and the loading bar they put above the screen's content.
package com.bratevel.common.base;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratevel.magsdk.R;

final class TitleBar implements View.OnClickListener {

	private final Activity activity;
	private View backView;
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
		View root = activity.getLayoutInflater().inflate(R.layout.bratevel_root_view, null);
		LinearLayout parent = (LinearLayout) root.findViewById(R.id.parantLl);
		activity.getLayoutInflater().inflate(R.layout.bratevel_mag_detail_head_bar, parent, true);
		parent.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		backView = root.findViewById(R.id.leftIv);
		titleView = (TextView) root.findViewById(R.id.middleTv);
		rightView = (TextView) root.findViewById(R.id.rightTv);
		loadingView = root.findViewById(R.id.at_base_pb);
		backView.setOnClickListener(this);
		rightView.setOnClickListener(this);
		return root;
	}

	@Override
	public void onClick(View v) {
		if (v == rightView) {
			rightListener.onAction();
		} else if (backListener != null) {
			backListener.onAction();
		} else {
			activity.finish();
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
		rightView.setVisibility(View.VISIBLE);
		rightListener = listener;
	}

	void setLoading(boolean show) {
		loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
	}
}
