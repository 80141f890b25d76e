/*
 * On message 0 it takes the OnlineMag from the activity's launching intent, sizes the page view to
 * its page count, starts the page controller on its pages and hides the progress indicator. Other
 * messages are ignored.
 */
package com.bratevel.doolandbasesdk;

import android.os.Handler;
import android.os.Message;

import com.bratevel.common.bean.OnlineMag;

/** 消息0：取得试读页，开始下载 */
final class ReaderHandler extends Handler {
    final OnlineReaderActivity activity;

    ReaderHandler(OnlineReaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (msg.what == 0) {
            // Reads the onlineMag extra that MagMessageHandler put on the intent; its pages list
            // must be non-null here.
            this.activity.onlineMag = (OnlineMag) this.activity.getIntent().getSerializableExtra("onlineMag");
            this.activity.pageView.setPageCount(this.activity.onlineMag.pages.size());
            this.activity.pageController.start(this.activity.magId, this.activity.onlineMag.pages);
            OnlineReaderActivity.hideProgress(this.activity);
        }
    }
}
