/*
 * Asks the server whether an update exists, and shows a centered UpdatePopup when the reply names
 * an APK URL. getUpdate parses the reply into an UpdateBean. A null bean or an empty URL only
 * shows the already-latest toast, and a failed request shows nothing. The popup is created once
 * and kept in mUpdatePopup, so later checks reshow it with the bean it was first built from.
 */
package com.pridelin.barcode.base.update;

import android.text.TextUtils;
import android.view.Gravity;

import androidx.appcompat.app.AppCompatActivity;

import base.utils.GsonUtils;

import com.azhon.appupdate.manager.DownloadManager;
import com.hjq.toast.ToastUtils;
import com.lzy.okgo.model.Response;
import com.pridelin.barcode.R;
import com.pridelin.barcode.base.http.BaseResponseListen;
import com.pridelin.barcode.base.http.MyCallbackEncryption;
import com.pridelin.barcode.base.http.ServerApi;
import com.pridelin.barcode.base.utils.MyUtil;

public class UpdateUtil {
    public AppCompatActivity mContext;
    public UpdatePopup mUpdatePopup;

    public UpdateUtil(AppCompatActivity context) {
        this.mContext = context;
    }

    /**
     * Null until a popup exists; the popup's own manager also stays null until a download starts.
     */
    public DownloadManager getManager() {
        if (mUpdatePopup != null) {
            return mUpdatePopup.getDownloadManager();
        }
        return null;
    }

    public void getUpdate() {
        String url = "http://qrcode.example/qrcode/android?AppUpgrade";
        ServerApi.getUpgrade(url).execute(new MyCallbackEncryption
                (new BaseResponseListen<String>() {
                    @Override
                    public void onSuccess(String result) {
                        UpdateBean updateBean = GsonUtils.parseJSON(result, UpdateBean.class);
                        if (updateBean == null) {
                            ToastUtils.show(MyUtil.getString(R.string.about_version_latest));
                        } else if (TextUtils.isEmpty(updateBean.getUrl())) {
                            ToastUtils.show(MyUtil.getString(R.string.about_version_latest));
                        } else {
                            initUpdateDialog(updateBean);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                    }
                }));
    }

    private void initUpdateDialog(UpdateBean updateBean) {
        try {
            // Releases the library's shared DownloadManager before showing the prompt; any
            // exception is printed and the popup is still shown.
            DownloadManager.getInstance().release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mUpdatePopup == null) {
            mUpdatePopup = new UpdatePopup(mContext, updateBean);
            mUpdatePopup.setPopupGravity(Gravity.CENTER);
        }
        mUpdatePopup.showPopupWindow();
    }
}
