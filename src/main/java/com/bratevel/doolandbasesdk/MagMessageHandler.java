/*
 * Handles the preview-load result for MagDetailActivity. Message what 0 carries an OnlineMag and
 * opens OnlineReaderActivity; any other value shows a failure toast.
 */
package com.bratevel.doolandbasesdk;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.bratevel.common.bean.OnlineMag;

/** 在线试读数据：成功则打开阅读器 */
final class MagMessageHandler extends Handler {
    final MagDetailActivity activity;

    MagMessageHandler(MagDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (msg.what == 0) {
            Intent intent = new Intent(this.activity, OnlineReaderActivity.class);
            intent.putExtra("magId", this.activity.magId);
            // ReaderHandler later reads this object back from the onlineMag extra of the reader's
            // intent.
            intent.putExtra("onlineMag", (OnlineMag) msg.obj);
            this.activity.startActivity(intent);
        } else {
            Toast.makeText(this.activity, "试读内容加载失败", Toast.LENGTH_SHORT).show();
        }
    }
}
