/*
 * Bottom popup with save-picture and cancel actions for an image address given through setPicUrl.
 * Save lazily builds one reusable horizontal ProgressDialog, then resolveSaveImg either downloads
 * an http(s) image with OkGo into MyUtil's download folder while updating that dialog, or decodes
 * the string as Base64 and writes the bytes there; both paths then pass the file path to
 * MyUtil.notifyImg. The popup dismisses itself right after starting the save, so the download and
 * its dialog outlive it.
 */
package com.pridelin.barcode.base.web;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import base.utils.MyLogUtil;

import com.hjq.toast.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.pridelin.barcode.R;
import com.pridelin.barcode.base.utils.MyUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import razerdp.basepopup.BasePopupWindow;

public class BottomPopupWeb extends BasePopupWindow implements View.OnClickListener {
    public Context mContext;
    public ProgressDialog mDialog;
    public String mImgUrl;

    public BottomPopupWeb(Context context) {
        super(context);
        setContentView(onCreateContentView());
        mContext = context;
        findViewById(R.id.tv_save_pic).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
    }

    public View onCreateContentView() {
        return createPopupById(R.layout.popup_slide_from_bottom);
    }

    public void setPicUrl(String imgUrl) {
        mImgUrl = imgUrl;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_save_pic:
                // Created once and reused by later saves; the download callbacks use mDialog
                // without a null check, so it must exist before onDownloadFile runs.
                if (null == mDialog) {
                    mDialog = new ProgressDialog(mContext);
                    mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    mDialog.setMessage("正在下载...");
                    mDialog.setTitle("保存图片");
                    mDialog.setMax(100);
                }

                resolveSaveImg();

                // Closing the popup does not cancel a started download, whose callbacks keep
                // updating the dialog.
                dismiss();
                break;
            case R.id.tv_cancel:
                dismiss();
                break;
        }
    }

    private void resolveSaveImg() {
        if (TextUtils.isEmpty(mImgUrl)) {
            ToastUtils.show("mImgUrl should not null !");
            return;
        }

        // Prefixes are checked case-sensitively, so anything not beginning with lowercase "http:"
        // or "https:", such as a "data:image/png;base64,..." string, goes to the Base64 path.
        if(!mImgUrl.startsWith("http:") && !mImgUrl.startsWith("https:")){//base64
            saveImg(mImgUrl);
        }else{//网络图片
            onDownloadFile(mImgUrl);
        }
    }

    public void onDownloadFile(String url) {
        // The target name comes from MyUtil.getDownPicFileName inside MyUtil.getDownloadPath;
        // FileCallback writes the response body to that file.
        String downPicFileName = MyUtil.getDownPicFileName();
        OkGo.<File>get(url)
                .tag(this)
                .execute(new FileCallback(MyUtil.getDownloadPath(), downPicFileName) {
                    @Override
                    public void onStart(Request<File, ? extends Request> request) {
                        mDialog.show();
                    }

                    @Override
                    public void onSuccess(Response<File> response) {
                        if (null == response) {
                            return;
                        }

                        mDialog.setMessage("下载完成");
                        // On success the body is the written File; its absolute path is passed to
                        // MyUtil.notifyImg before the dialog closes.
                        MyUtil.notifyImg(response.body().getAbsolutePath());

                        mDialog.dismiss();
                    }

                    @Override
                    public void onError(Response<File> response) {
                        // The dialog is closed first so it goes away even when no response or
                        // exception is available.
                        mDialog.dismiss();
                        if (null == response) {
                            return;
                        }

                        if (response.getException() != null) {
                            Throwable exception = response.getException();
                            exception.printStackTrace();
                            ToastUtils.show(exception.toString());
                        }
                    }

                    @Override
                    public void downloadProgress(Progress progress) {
                        // fraction runs from 0 to 1 and is scaled to the dialog's maximum of 100,
                        // e.g. 0.456 becomes 45.
                        int downloadProgress = (int) (progress.fraction * 100);
                        mDialog.setProgress(downloadProgress);
                    }
                });
    }

    private void saveImg(String imgData) {
        Log.e("图片地址是", "电话没有加:" + imgData);
        FileOutputStream fos = null;
        try {
            String downPicFileName = MyUtil.getDownPicFileName();
            File file = new File(MyUtil.getDownloadPath(), downPicFileName);
            // The data-URI prefix of any image type (png, jpeg, gif...) is stripped; other text goes
            // to the decoder as is.
            String base64Code = imgData.replaceAll("data:image/[^,]*;base64,", "");
            // Base64.decode throws IllegalArgumentException on malformed input; the catch below
            // turns that, like any write failure, into a log line and a toast.
            byte[] buffer = Base64.decode(base64Code, Base64.DEFAULT);
            for (int i = 0; i < buffer.length; ++i) {
                if (buffer[i] < 0) {
                    buffer[i] += 256;
                }
            }

            fos = new FileOutputStream(file);
            fos.write(buffer);
            fos.flush();

            MyUtil.notifyImg(file.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
            MyLogUtil.e("图片保存异常: " + e.toString());
            ToastUtils.show("图片保存异常，请稍后重试~ ");
        } finally {
            // Closes the stream whether writing succeeded or not; a failed close is only printed.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
