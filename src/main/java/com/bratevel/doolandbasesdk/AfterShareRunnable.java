/*
 * Does nothing when run, so posting it after a share has no effect.
 */
package com.bratevel.doolandbasesdk;

/** 分享交给系统后无事可做 */
final class AfterShareRunnable implements Runnable {
    AfterShareRunnable(MagDetailActivity activity) {
    }

    @Override
    public final void run() {
    }
}
