// A stand-in for the magazine SDK's BaseActivity: puts a title bar (back, title, right button) and a
// loading bar above the screen's content.
package com.bratevel.common.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class BaseActivity extends Activity {

	private final TitleBar titleBar = new TitleBar(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BratevelMagSdk.init(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		setContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(titleBar.wrap(view));
	}

	/** null: back finishes the screen */
	public void setBackListener(OnActionListener listener) {
		titleBar.setBackListener(listener);
	}

	public void setTitleText(String text) {
		titleBar.setTitleText(text);
	}

	public void setRightButton(String text, int drawableRes, OnActionListener listener) {
		titleBar.setRight(text, drawableRes, listener);
	}

	public void showLoading() {
		titleBar.setLoading(true);
	}

	public void hideLoading() {
		titleBar.setLoading(false);
	}
}
