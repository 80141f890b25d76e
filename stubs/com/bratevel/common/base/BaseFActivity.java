// A stand-in for the magazine SDK's BaseFActivity: the fragment screens' version of BaseActivity's title bar.
package com.bratevel.common.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class BaseFActivity extends FragmentActivity {

	private final TitleBar titleBar = new TitleBar(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BratevelMagSdk.init(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(titleBar.wrap(getLayoutInflater().inflate(layoutResID, null)));
	}

	public void hideBackButton() {
		titleBar.hideBackButton();
	}

	public void setTitleText(String text) {
		titleBar.setTitleText(text);
	}

	public void setRightText(String text, OnActionListener listener) {
		titleBar.setRight(text, 0, listener);
	}
}
