package com.bratevel.doolandbasesdk;

final class ShowPageRunnable implements Runnable {
    final OnlineReaderActivity activity;
    private final String mod;
    private final String pagePre;
    private final int index;

    ShowPageRunnable(OnlineReaderActivity activity, String mod, String pagePre, int index) {
        this.activity = activity;
        this.mod = mod;
        this.pagePre = pagePre;
        this.index = index;
    }

    @Override
    public final void run() {
        this.activity.pageView.showPage(this.index);
    }
}
