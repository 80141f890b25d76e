// A plain stand-in for MuPDF's MuPDFCore, a PDF renderer, which is not rebuilt here: it opens the page file (a
// missing file fails, as with MuPDF) and draws a plain framed page showing the page's number, which the trial
// reader's page files carry as their name ("2.pdf"). The file's content and the password are not read.
package com.artifex.mupdfdemo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.File;
import java.io.FileInputStream;

public class MuPDFCore {

	private final String number;

	public MuPDFCore(String path, String password) throws Exception {
		new FileInputStream(path).close();
		number = new File(path).getName().replaceAll("\\D", "");
	}

	/** a plain page drawn into a width x height bitmap: white paper, a frame and the page's number */
	public Bitmap drawPage(int page, int width, int height) {
		// The `page` argument is never read, so every call draws the number from the file name.
		// MuPDF renders the requested page's own content.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.WHITE);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.GRAY);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);
		canvas.drawRect(width / 20f, width / 20f, width - width / 20f, height - width / 20f, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.BLACK);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(width / 6f);
		canvas.drawText(number, width / 2f, height / 2f, paint);
		return bitmap;
	}

	/**
	 * Empty in this stub, whereas MuPDF's own `onDestroy` releases the opened document.
	 */
	public void onDestroy() {
	}
}
