/*
 * Scroll and paging callbacks for the detail screen's grid. They keep the activity's scrollState
 * up to date and ask for the next series page when the grid reports it needs more.
 */
package com.bratevel.doolandbasesdk;

import android.text.TextUtils;
import android.widget.AbsListView;

import com.bratevel.common.view.OnGridScrollListener;

final class HeaderGridListener implements OnGridScrollListener {
    final MagDetailActivity activity;

    HeaderGridListener(MagDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onScrollStateChanged(int state) {
        boolean changed = false;
        // The adapter is refreshed only when the grid moves into idle. A fling ending in idle
        // redraws once, while repeated idle reports do not redraw.
        if(state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && this.activity.scrollState != state) {
            changed = true;
        }

        this.activity.scrollState = state;
        if(changed) {
            this.activity.adapter.notifyDataSetChanged();
        }

    }

    @Override
    public final void onLoadMore() {
        if(this.activity.seriesPage != null && !TextUtils.isEmpty(this.activity.seriesPage.nextId)) {
            this.activity.startPageTask(1, this.activity.seriesPage.nextId);
        }

    }
}
