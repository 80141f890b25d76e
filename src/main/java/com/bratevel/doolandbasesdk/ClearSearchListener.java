/*
 * Empties the search field of MainFragmentActivity on click; setText also fires any text watchers
 * on that field.
 */
package com.bratevel.doolandbasesdk;

import android.view.View;

final class ClearSearchListener implements View.OnClickListener {
    final MainFragmentActivity activity;

    ClearSearchListener(MainFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.searchEdit.setText("");
    }
}
