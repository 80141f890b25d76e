package com.bratevel.doolandbasesdk;

/** 分享交给系统后无事可做 */
final class AfterShareRunnable implements Runnable {
    final MagDetailActivity activity;

    AfterShareRunnable(MagDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
    }
}
