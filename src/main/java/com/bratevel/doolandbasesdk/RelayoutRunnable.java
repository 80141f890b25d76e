/*
 * Asks OnlineReaderActivity's page view to lay itself out again when run.
 */
package com.bratevel.doolandbasesdk;

final class RelayoutRunnable implements Runnable {
    final OnlineReaderActivity activity;

    RelayoutRunnable(OnlineReaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.pageView.relayout();
    }
}
