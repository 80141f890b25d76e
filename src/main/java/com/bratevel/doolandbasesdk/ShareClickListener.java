/*
 * Action for the share button in the detail screen's title bar; it delegates to
 * MagDetailActivity.shareMag.
 */
package com.bratevel.doolandbasesdk;

import com.bratevel.common.base.OnActionListener;

final class ShareClickListener implements OnActionListener {
    final MagDetailActivity activity;

    ShareClickListener(MagDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAction() {
        MagDetailActivity.shareMag(this.activity);
    }
}
