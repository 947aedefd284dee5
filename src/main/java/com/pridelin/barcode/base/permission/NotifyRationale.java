/*
 * Shows a modal dialog before the notification permission request goes on. Continue calls execute,
 * which carries on to the system request, and cancel calls cancel, which ends the request. The
 * message is a fixed string resource, and the Void data is not read.
 */
package com.pridelin.barcode.base.permission;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;
import com.pridelin.barcode.R;

/**
 * Explains the notification permission before it is asked for.
 */
public class NotifyRationale implements Rationale<Void> {

    @Override
    public void showRationale(Context context, Void data, final RequestExecutor executor) {
        // Not cancellable, so a Back press or a tap outside cannot close the dialog and leave the
        // request neither executed nor cancelled.
        new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle(R.string.title_dialog)
                .setMessage(R.string.message_permission_notification)
                .setPositiveButton(R.string.permission_continue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        executor.execute();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        executor.cancel();
                    }
                })
                .show();
    }
}
