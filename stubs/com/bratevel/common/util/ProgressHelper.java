// A stand-in for the magazine SDK's ProgressHelper: a modal "loading" dialog.
package com.bratevel.common.util;

import android.app.Activity;
import android.app.ProgressDialog;

public class ProgressHelper {

	private final ProgressDialog dialog;

	public ProgressHelper(Activity activity) {
		dialog = new ProgressDialog(activity);
		dialog.setMessage("加载中...");
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
