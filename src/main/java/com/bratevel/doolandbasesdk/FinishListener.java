/*
 * Back action in the detail screen's title bar; it simply finishes the activity.
 */
package com.bratevel.doolandbasesdk;

import com.bratevel.common.base.OnActionListener;

final class FinishListener implements OnActionListener {
    final MagDetailActivity activity;

    FinishListener(MagDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAction() {
        this.activity.finish();
    }
}
