/*
 * A ShareManager bound to a context that also keeps a reference to the detail activity; it adds no
 * behavior of its own.
 */
package com.bratevel.doolandbasesdk;

import android.content.Context;

import com.bratevel.share_library.ShareManager;

final class ShareHelper extends ShareManager {
    final MagDetailActivity activity;

    ShareHelper(MagDetailActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }
}
