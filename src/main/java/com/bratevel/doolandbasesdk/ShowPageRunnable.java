/*
 * Behaves as RefreshPageRunnable for the given index.
 */
package com.bratevel.doolandbasesdk;

final class ShowPageRunnable extends RefreshPageRunnable {

    ShowPageRunnable(OnlineReaderActivity activity, String mod, String pagePre, int index) {
        super(activity, index);
    }
}
