/*
 * Makes MainFragmentActivity show its search history when the bound view is clicked.
 */
package com.bratevel.doolandbasesdk;

import android.view.View;

final class SearchClickListener implements View.OnClickListener {
    final MainFragmentActivity activity;

    SearchClickListener(MainFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        MainFragmentActivity.showSearchHistory(this.activity);
    }
}
