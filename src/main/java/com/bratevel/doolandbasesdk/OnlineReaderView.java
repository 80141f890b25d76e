/*
 * Renders each preview page from its own PDF file. It asks OnlineReaderActivity to open the file
 * for the page index and draws page 0 of it at the requested size.
 */
package com.bratevel.doolandbasesdk;

import android.content.Context;
import android.graphics.Bitmap;

import com.artifex.mupdfdemo.MuPDFCore;
import com.bratevel.view.reader.page.ReaderView;

/** 试读页：每页一个pdf文件 */
final class OnlineReaderView extends ReaderView {
    final OnlineReaderActivity activity;

    OnlineReaderView(Context context, OnlineReaderActivity activity) {
        super(context);
        this.activity = activity;
    }

    @Override
    protected final Bitmap getPageBitmap(int index, int width, int height) {
        MuPDFCore core = this.activity.openPage(index);
        if (core == null) {
            // When openPage returns null, nothing is drawn and ReaderView receives a null bitmap.
            return null;
        }
        Bitmap bitmap = core.drawPage(0, width, height);
        // The core is closed right after drawing, so each render opens the file again.
        core.onDestroy();
        return bitmap;
    }
}
