/*
 * Shows an update prompt. When the user confirms, it asks for storage permissions, then downloads
 * and installs a new APK through the appupdate DownloadManager. The popup is its own permission
 * listener, download listener and MyOnDownloadListener. A success from MyPermissionUtil starts
 * initDownload, and MyDownloadManager reports back through downloadingReality and doneReality.
 * Failures come back to error(Exception). The APK is installed only if its signature set matches
 * the installed app's. CommonPrefs.IS_APK_DOWN_NO_OK is set true on start and on error, and false
 * on completion or cancel.
 */
package com.pridelin.barcode.base.update;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import base.utils.MyLogUtil;
import base.utils.MyToastUtils;

import com.azhon.appupdate.config.UpdateConfiguration;
import com.azhon.appupdate.listener.OnDownloadListener;
import com.azhon.appupdate.manager.DownloadManager;
import com.pridelin.barcode.R;
import com.pridelin.barcode.base.permission.MyPermissionUtil;
import com.pridelin.barcode.base.permission.PermissionListen;
import com.pridelin.barcode.base.utils.CommonPrefs;
import com.pridelin.barcode.base.utils.MyUtil;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import razerdp.basepopup.BasePopupWindow;

public class UpdatePopup extends BasePopupWindow implements View.OnClickListener, OnDownloadListener,
        MyOnDownloadListener, PermissionListen {
    public boolean booForcedUpgrade;
    public String mUrlApk;

    public TextView mTitleTextView;
    public TextView mBodyTextView;

    public Button mConfirmButton;
    public Button mCancelButton;

    /**
     * Set only after the downloaded APK passes the signature check.
     */
    public File mDownloadApkFile;
    /**
     * Returned by getDownloadManager, which gives null before the first permitted download and
     * after any error.
     */
    public DownloadManager mAppManagerUpdate;

    public View onCreateContentView() {
        return createPopupById(R.layout.userconfirmactivity);
    }

    public DownloadManager getDownloadManager() {
        return mAppManagerUpdate;
    }

    public UpdatePopup(Context context, UpdateBean updateBean) {
        super(context);
        setContentView(onCreateContentView());
        // The popup can only be closed through its buttons or dismiss() calls, not by touching
        // outside it.
        setOutSideDismiss(false);
        setBlurBackgroundEnable(true);

        // Only the URL is taken from the bean; the title and body come from fixed string
        // resources.
        mUrlApk = updateBean.getUrl();
        String title = context.getString(R.string.about_update_title);
        String content = context.getString(R.string.about_update_content);

        mTitleTextView = (TextView) findViewById(R.id.usrconfirm_title);
        mBodyTextView = (TextView) findViewById(R.id.usrconfirm_body);
        mConfirmButton = (Button) findViewById(R.id.usrconfirm_confirm);
        mCancelButton = (Button) findViewById(R.id.usrconfirm_cancel);

        mConfirmButton.setOnClickListener(this);
        mCancelButton.setOnClickListener(this);

        mTitleTextView.setText(title);
        mBodyTextView.setText(content);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.usrconfirm_cancel:
                dismiss();
                break;

            case R.id.usrconfirm_confirm:
                // 先申请存储权限，授权后再开始下载
                MyPermissionUtil permissionUtil = new MyPermissionUtil(getContext(), this);
                // The popup is dismissed right after asking, whatever the answer. A grant reaches
                // success() and starts the download; a denial reaches error(List), which does
                // nothing.
                permissionUtil.requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                dismiss();
                break;

            default:
                break;
        }
    }

    private void initDownload(boolean booForcedUpgrade, String url) {
        // The download starts at most once per popup. Later permission successes do nothing while
        // a manager is held; a failed or refused download lets go of it so the next one can start.
        if (mAppManagerUpdate == null) {
            // This is the library's shared instance, so doneReality can read the authorities back
            // through getInstance.
            mAppManagerUpdate = DownloadManager.getInstance(getContext());
            // The authority is the package name, the same fallback doneReality uses when none is
            // set.
            mAppManagerUpdate.setApkName("appupdate.apk")
                    .setApkUrl(url)
                    .setSmallIcon(R.drawable.icon)
                    .setConfiguration(initUpdateConfiguration(booForcedUpgrade))
                    .setAuthorities(MyUtil.getPackageName())
                    .download();
        }
    }

    private UpdateConfiguration initUpdateConfiguration(boolean booForcedUpgrade) {
        return new UpdateConfiguration()
                // 输出错误日志
                .setEnableLog(true)
                // 设置下载方式
                .setHttpManager(new MyDownloadManager(this))
                // dialog确定按钮文本颜色
                .setDialogButtonTextColor(Color.WHITE)
                // 是否显示Toast
                .setShowBgdToast(false)
                // 设置强制更新
                .setForcedUpgrade(booForcedUpgrade)
                // 设置下载监听
                .setOnDownloadListener(this);
    }

    @Override
    public void start() {
        // 开始下载以后的操作
        CommonPrefs.IS_APK_DOWN_NO_OK = true;
    }

    @Override
    public void downloading(int max, int progress) {
    }

    @Override
    public void downloadingReality(int max, int progress) {
        MyLogUtil.i("progress: " + progress);
    }

    @Override
    public void done(File apk) {
    }

    @Override
    public void doneReality(File apk) {
        CommonPrefs.IS_APK_DOWN_NO_OK = false;
        // A missing file and a signature mismatch take the same path: any file present is deleted,
        // and error() drops the manager and shows a toast.
        if (apk == null || !hasSameSignature(getContext(), apk)) {
            if (apk != null) {
                apk.delete();
            }
            error(new Exception("apk signature mismatch"));
            return;
        }
        mDownloadApkFile = apk;
        // The authority set in initDownload is read back; an empty value falls back to the package
        // name.
        String authorities = DownloadManager.getInstance(getContext()).getAuthorities();
        if (TextUtils.isEmpty(authorities)) {
            authorities = MyUtil.getPackageName();
        }
        MyUtil.installApk(getContext(), authorities, mDownloadApkFile);
    }

    /**
     * Compares signatures as sets, so order does not matter: archive {A} against installed {A}
     * matches, while archive {A, B} against installed {A} does not. A null archive or installed
     * info, a null signature array, an empty archive list or a missing installed package all give
     * false.
     */
    private static boolean hasSameSignature(Context context, File apk) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || installed == null || archive.signatures == null
                    || installed.signatures == null || archive.signatures.length == 0) {
                return false;
            }
            return new HashSet<>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<>(Arrays.asList(installed.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void cancel() {
        CommonPrefs.IS_APK_DOWN_NO_OK = false;
    }

    @Override
    public void error(Exception e) {
        // Clearing the manager lets the next permission success start a fresh download.
        mAppManagerUpdate = null;
        MyToastUtils.show(e.toString());
        CommonPrefs.IS_APK_DOWN_NO_OK = true;
    }

    @Override
    public void success(List<String> permissions) {
        initDownload(booForcedUpgrade, mUrlApk);
    }

    @Override
    public void error(List<String> permissions) {

    }
}
