/*
 * Starts a search when the keyboard's search action fires in MainFragmentActivity's search field.
 */
package com.bratevel.doolandbasesdk;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class SearchActionListener implements TextView.OnEditorActionListener {
    final MainFragmentActivity activity;

    SearchActionListener(MainFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning true only for IME_ACTION_SEARCH marks just that action as handled; other
        // actions return false and keep their default behaviour.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            MainFragmentActivity.doSearch(this.activity);
            return true;
        }
        return false;
    }
}
