// A stand-in for the magazine SDK's ActivityUtil: starts screens, and opens downloaded magazines in the
// system's viewer (PDF for the original edition, HTML for the picture-and-text edition).
package com.bratevel.common.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import java.io.File;

public class ActivityUtil {

	/** the bundle goes in the extra "bundle" */
	public static void startActivity(Context context, Bundle bundle, Class<?> cls) {
		Intent intent = new Intent(context, cls);
		intent.putExtra("bundle", bundle);
		context.startActivity(intent);
	}

	public static void openMagReader(Activity activity, String filePath, String magazineId, String magazineName, String coverPath) {
		open(activity, filePath, "application/pdf");
	}

	public static void openArticleReader(Activity activity, String filePath) {
		open(activity, filePath, "text/html");
	}

	private static void open(Activity activity, String filePath, String type) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(filePath)), type);
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, "没有可以打开该文件的应用", Toast.LENGTH_SHORT).show();
		}
	}
}
