/*
 * Removes one search-history entry: its keyword from the activity's history collection and its row
 * from the history layout. Once no keywords are left, the whole layout is hidden.
 */
package com.bratevel.doolandbasesdk;

import android.view.View;
import android.widget.TextView;

final class HistoryDeleteListener implements View.OnClickListener {
    final MainFragmentActivity activity;
    private final View item;
    private final TextView keyView;

    HistoryDeleteListener(MainFragmentActivity activity, View item, TextView keyView) {
        this.activity = activity;
        this.item = item;
        this.keyView = keyView;
    }

    @Override
    public final void onClick(View v) {
        // The keyword is read from the row's text view at click time, not stored when the listener
        // is built.
        this.activity.searchHistory.remove(this.keyView.getText().toString());
        this.activity.historyLayout.removeView(this.item);
        // Emptiness is checked on the collection, not on the layout's child views.
        if (this.activity.searchHistory.isEmpty()) {
            this.activity.historyLayout.setVisibility(View.GONE);
        }
    }
}
