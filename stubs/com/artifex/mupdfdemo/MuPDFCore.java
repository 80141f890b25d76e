// A stand-in for MuPDF's MuPDFCore: opens a one-page PDF file with Android's PdfRenderer and draws it
// (the password is not checked).
package com.artifex.mupdfdemo;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.File;

public class MuPDFCore {

	private final PdfRenderer renderer;

	public MuPDFCore(String path, String password) throws Exception {
		renderer = new PdfRenderer(ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY));
	}

	/** page drawn into a width x height bitmap */
	public Bitmap drawPage(int page, int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.WHITE);
		PdfRenderer.Page p = renderer.openPage(page);
		p.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
		p.close();
		return bitmap;
	}

	public void onDestroy() {
		renderer.close();
	}
}
