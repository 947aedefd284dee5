/*
 * Builds a rationale dialog that names the permissions being requested again and lets the user
 * continue or cancel the request. The dialog cannot be cancelled, so only its two buttons close
 * it. Each button hands the decision back to the paused request through the executor.
 */
package com.pridelin.barcode.base.permission;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;
import com.yanzhenjie.permission.runtime.Permission;
import com.pridelin.barcode.R;

import java.util.List;

/**
 * Explains the runtime permissions before they are asked for again.
 */
public class RuntimeRationale implements Rationale<List<String>> {

    @Override
    public void showRationale(Context context, List<String> permissions, final RequestExecutor executor) {
        // Turns the raw permission strings into readable names. They are joined with the
        // ideographic comma "、" into the single placeholder of the rationale message.
        List<String> permissionNames = Permission.transformText(context, permissions);
        String message = context.getString(R.string.message_permission_rationale,
                TextUtils.join("、", permissionNames));

        new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle(R.string.title_dialog)
                .setMessage(message)
                .setPositiveButton(R.string.permission_continue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Resumes the paused request, which goes on to the system prompt.
                        executor.execute();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Ends the request without asking the system again.
                        executor.cancel();
                    }
                })
                .show();
    }
}
