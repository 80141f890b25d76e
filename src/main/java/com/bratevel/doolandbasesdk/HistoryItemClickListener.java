/*
 * Tapping a history row copies its keyword into the search field and then runs
 * MainFragmentActivity.doSearch.
 */
package com.bratevel.doolandbasesdk;

import android.view.View;
import android.widget.TextView;

final class HistoryItemClickListener implements View.OnClickListener {
    final MainFragmentActivity activity;
    private final TextView keyView;

    HistoryItemClickListener(MainFragmentActivity activity, TextView keyView) {
        this.activity = activity;
        this.keyView = keyView;
    }

    @Override
    public final void onClick(View v) {
        this.activity.searchEdit.setText(this.keyView.getText());
        // doSearch takes only the activity, so the keyword can reach it only through the field set
        // above.
        MainFragmentActivity.doSearch(this.activity);
    }
}
