/*
 * Registers every subclass instance with AppManager after creation and removes it on destroy, so
 * AppManager's stack matches the live activities.
 */
package com.garvolix.reader.ui;

import android.app.Activity;
import android.os.Bundle;

import com.garvolix.reader.AppManager;

/**
 * 应用程序Activity的基类：向AppManager登记
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().removeActivity(this);
	}
}
