/*
 * Handles the positive button of the mobile-data download prompt. It closes the dialog and starts
 * the activity's current downloadTask, reading that field at click time, so it runs whichever task
 * startDownload last created.
 */
package com.bratevel.doolandbasesdk;

import android.app.AlertDialog;
import android.content.DialogInterface;

final class DownloadConfirmListener implements DialogInterface.OnClickListener {
    final MagDetailActivity activity;
    private final AlertDialog dialog;

    DownloadConfirmListener(MagDetailActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        this.dialog.dismiss();
        this.activity.downloadTask.execute();
    }
}
