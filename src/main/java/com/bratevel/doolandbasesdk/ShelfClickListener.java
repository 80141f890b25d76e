/*
 * Opens LocalMagActivity from MainFragmentActivity when the action fires.
 */
package com.bratevel.doolandbasesdk;

import android.content.Intent;

import com.bratevel.common.base.OnActionListener;

final class ShelfClickListener implements OnActionListener {
    final MainFragmentActivity activity;

    ShelfClickListener(MainFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAction() {
        this.activity.startActivity(new Intent(this.activity, LocalMagActivity.class));
    }
}
