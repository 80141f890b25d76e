/*
 * Shows MainFragmentActivity's clear button while the watched field has text and hides it once the
 * field is empty.
 */
package com.bratevel.doolandbasesdk;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

final class SearchTextWatcher implements TextWatcher {
    final MainFragmentActivity activity;

    SearchTextWatcher(MainFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // Checked after every change, so emptying the field through setText hides the button too.
        this.activity.searchClearView.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
    }
}
