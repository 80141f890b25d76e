/*
 * Shows one page index in OnlineReaderActivity's page view when run, so the call can be posted as
 * a deferred task; ShowPageRunnable extends it.
 */
package com.bratevel.doolandbasesdk;

class RefreshPageRunnable implements Runnable {
    final OnlineReaderActivity activity;
    private final int index;

    RefreshPageRunnable(OnlineReaderActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public final void run() {
        this.activity.pageView.showPage(this.index);
    }
}
