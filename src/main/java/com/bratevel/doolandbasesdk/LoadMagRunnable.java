/*
 * Fetches the online trial data for the activity's magId and hands it, inside a Message, to the
 * activity's messageHandler.
 */
package com.bratevel.doolandbasesdk;

import android.os.Message;

import com.bratevel.common.bean.OnlineMag;

final class LoadMagRunnable implements Runnable {
    final MagDetailActivity activity;

    LoadMagRunnable(MagDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        OnlineMag onlineMag = this.activity.magManager.getOnlineMag(this.activity.magId);
        Message message = this.activity.messageHandler.obtainMessage();
        message.obj = onlineMag;
        // what is 0 only for a mag with nonzero status and at least one page. A null mag, status
        // 0, or null or empty pages all give -1, and obj is set in every case.
        message.what = onlineMag != null && onlineMag.status != 0 && onlineMag.pages != null && onlineMag.pages.size() != 0?0:-1;
        message.sendToTarget();
    }
}
