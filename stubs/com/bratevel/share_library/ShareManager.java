// A stand-in for another maker's share SDK: hands the share on to Android's share chooser
// (title as subject, text and link as text; the image is not attached).
package com.bratevel.share_library;

import android.content.Context;
import android.content.Intent;

public class ShareManager {

	private final Context context;

	public ShareManager(Context context) {
		this.context = context;
	}

	public void share(String url, String imagePath, String title, String desc) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, desc + " " + url);
		context.startActivity(Intent.createChooser(intent, title));
	}
}
