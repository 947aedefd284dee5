/*
 * Wraps AndPermission so a caller can ask for runtime permissions and hear the outcome through one
 * PermissionListen. requestPermission starts the request with the shared RuntimeRationale. A grant
 * goes to success and an ordinary denial goes to error. A permanent denial opens a settings
 * dialog, and both of its buttons end in error. showSettingDialog keeps one AlertDialog per
 * instance, and setPermission opens the app's permission settings. requestNotification is separate
 * and only logs its result.
 */
package com.pridelin.barcode.base.permission;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import base.utils.MyLogUtil;

import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;
import com.pridelin.barcode.R;

import java.util.List;

/** 权限 */
public class MyPermissionUtil {

    public Context mContext;
    /**
     * May be null; every callback checks it before calling, so with a null listener the results
     * are simply dropped.
     */
    public PermissionListen mResultListen;

    /**
     * Created once in the constructor and shared by every requestPermission call on this instance.
     */
    public RuntimeRationale mRuntimeRationale;
    /**
     * Request code given when the settings screen is opened in setPermission.
     */
    public static final int REQUEST_CODE_SETTING = 1;
    /**
     * Built on the first settings dialog and reused afterwards, so its button listeners keep the
     * context and permission list of that first call; later calls only change the message.
     */
    public AlertDialog mAlertDialog;

    public MyPermissionUtil(Context context, PermissionListen resultListen) {
        this.mContext = context;
        this.mResultListen = resultListen;
        mRuntimeRationale = new RuntimeRationale();
    }

    /**
     * 请求权限
     */
    public void requestPermission(String... permission) {
        // Nothing is requested until start() at the end of the chain runs.
        AndPermission.with(mContext)
                .runtime()
                .permission(permission)
                .rationale(mRuntimeRationale)
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        MyLogUtil.e("MyPermissionUtil: onGranted");
                        if (null != mResultListen) {
                            mResultListen.success(permissions);
                        }
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(@NonNull List<String> permissions) {
                        MyLogUtil.e("MyPermissionUtil: onDenied");
                        // When a permission is permanently denied, the listener hears nothing
                        // here. It gets error later, from either settings dialog button.
                        if (AndPermission.hasAlwaysDeniedPermission(mContext, permissions)) {
                            // 被永久拒绝时引导用户去设置页开启
                            showSettingDialog(mContext, permissions);
                        } else {
                            if (null != mResultListen) {
                                mResultListen.error(permissions);
                            }
                        }
                    }
                })
                .start();
    }

    /**
     * 显示设置对话框
     */
    public void showSettingDialog(final Context context, final List<String> permissions) {
        // Turns the permission strings into readable group names and joins them with '、'; two
        // names A and B become "A、B" in the message.
        List<String> permissionNames = Permission.transformText(context, permissions);
        String permissionsText = TextUtils.join("、", permissionNames);
        String message = context.getString(R.string.message_permission_always_failed, permissionsText);

        // Only the first call builds the dialog; an existing one is dismissed first so that show()
        // below puts it up again with the new message.
        if (mAlertDialog == null) {
            // Not cancelable, so back or an outside touch cannot close it without a button choice.
            mAlertDialog = new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle(R.string.title_dialog)
                    .setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opening the settings screen grants nothing yet, so the listener
                            // hears error; the caller asks again once the user returns.
                            setPermission(context);
                            if (null != mResultListen) {
                                mResultListen.error(permissions);
                            }
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (null != mResultListen) {
                                mResultListen.error(permissions);
                            }
                        }
                    }).create();
        } else {
            mAlertDialog.dismiss();
        }

        mAlertDialog.setMessage(message);
        mAlertDialog.show();
    }

    /**
     * Static, so it needs no instance; it opens the system settings page for this app's runtime
     * permissions.
     */
    public static void setPermission(Context context) {
        AndPermission.with(context)
                .runtime()
                .setting()
                .start(REQUEST_CODE_SETTING);
    }

    //通知权限
    public void requestNotification() {
        // Only logs the outcome; no listener is told, so callers cannot learn the result from this
        // method.
        AndPermission.with(mContext)
                .notification()
                .permission()
                .rationale(new NotifyRationale())
                .onGranted(new Action<Void>() {
                    @Override
                    public void onAction(Void data) {
                        MyLogUtil.i("onGranted");
                    }
                })
                .onDenied(new Action<Void>() {
                    @Override
                    public void onAction(Void data) {
                        MyLogUtil.i("onDenied");
                    }
                })
                .start();
    }
}
