/*
 * Tapping the empty-result view reruns the search for SearchActivity's current keyword.
 */
package com.bratevel.doolandbasesdk;

import android.view.View;

final class EmptyViewClickListener implements View.OnClickListener {
    final SearchActivity activity;

    EmptyViewClickListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // A new task is needed for each run because an AsyncTask can be executed only once.
        new SearchTask(this.activity).execute(this.activity.keyword);
    }
}
