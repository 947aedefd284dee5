/*
 * Bottom popup that saves a web page image to the download folder after the user taps save. That
 * tap asks for write-storage permission through MyPermissionUtil and closes the popup. The grant
 * arrives in success, which builds the progress dialog once and calls resolveSaveImg. That method
 * downloads http and https addresses with OkGo, showing progress in the dialog, and treats any
 * other string as base64 image data to decode and write to a file. Both paths end with
 * MyUtil.notifyImg on the saved file's path. setPicUrl has to be called before the tap, or
 * resolveSaveImg only shows a toast.
 */
package com.pridelin.barcode.dialog;

import android.Manifest;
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
import com.yanzhenjie.permission.AndPermission;
import com.pridelin.barcode.R;
import com.pridelin.barcode.base.permission.MyPermissionUtil;
import com.pridelin.barcode.base.permission.PermissionListen;
import com.pridelin.barcode.base.utils.MyUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import razerdp.basepopup.BasePopupWindow;

/** 保存网页图片的底部弹窗
 */
public class BottomPopupWeb extends BasePopupWindow implements View.OnClickListener, PermissionListen {

    /**
     * Context used for the progress dialog, the permission helper and the settings dialog.
     */
    public Context mContext;
    public MyPermissionUtil mPermissionUtil;
    public  String mImgUrl;
    /**
     * Created in success and reused across saves. onDownloadFile and its callbacks use it without
     * a null check, so success has to run before a download starts.
     */
    public ProgressDialog mDialog;

    public View onCreateContentView() {
        return createPopupById(R.layout.popup_slide_from_bottom);
    }

    public BottomPopupWeb(Context context) {
        super(context);
        setContentView(onCreateContentView());
        this.mContext = context;
        findViewById(R.id.tv_save_pic).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        mPermissionUtil = new MyPermissionUtil(mContext,this);
    }

    public void setPicUrl(String picUrl){
        this.mImgUrl = picUrl;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_save_pic:
                // The popup is dismissed right after the request. The result still comes back
                // through success or error on this object, which mPermissionUtil holds as its
                // listener.
                mPermissionUtil.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                dismiss();
                break;
        }
    }

    @Override
    public void success(List<String> perms) {
        Log.e("PermissionUtil" ,"onGranted");
        if(mDialog == null){
            mDialog = new ProgressDialog(mContext);
            mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mDialog.setMessage("正在下载...");
            mDialog.setTitle("保存图片");
            mDialog.setMax(100);
        }
        resolveSaveImg();
    }

    @Override
    public void error(List<String> perms) {
        Log.e("PermissionUtil" ,"onDenied");
        // Only a permanent denial opens the settings dialog. An ordinary denial ends the save with
        // no message.
        if (AndPermission.hasAlwaysDeniedPermission(mContext, perms)) {
            //权限拒绝，弹出采取权限
            mPermissionUtil.showSettingDialog(mContext, perms);
        }
    }

    /** 保存处理网页提交图片
     *
     */
    private void resolveSaveImg(){
        if(TextUtils.isEmpty(mImgUrl)){
            ToastUtils.show("mImgUrl should not null !");
            return;
        }
        //以http 开头 有url下载
        //可能存在图片base64
        if(mImgUrl.startsWith("http:") || mImgUrl.startsWith("https:")){
            onDownloadFile(mImgUrl);
        }else{
            saveImg(mImgUrl);
        }
    }


    /** 下载图片
     * @param url
     */
    public void onDownloadFile(String url) {
        String filename = MyUtil.getDownPicFileName();
        // FileCallback writes the body into MyUtil.getDownloadPath() under a name from
        // MyUtil.getDownPicFileName(). It reports start, progress and the result through the
        // callbacks below.
        OkGo.<File>get(url)//
                .tag(this)//
                .execute(new FileCallback(MyUtil.getDownloadPath(), filename) {  //文件下载时，需要指定下载的文件目录和文件名
                    @Override
                    public void onStart(Request<File, ? extends Request> request) {
                        mDialog.show();
                    }

                    @Override
                    public void onSuccess(Response<File> response) {
                        if(response == null){
                            return;
                        }
                        mDialog.setMessage("下载完成");
                        //update gallery
                        File saveFile = response.body();
                        MyUtil.notifyImg(saveFile.getAbsolutePath());
                        mDialog.dismiss();
                    }

                    @Override
                    public void onError(Response<File> response) {
                        // The dialog is dismissed before the null check, so it closes even when
                        // there is no response to report.
                        mDialog.dismiss();
                        if(response == null){
                            return;
                        }
                        //下载失败时回调, 从 response 中取出异常并提示
                        if(response.getException() != null){
                            Throwable throwable = response.getException();
                            throwable.printStackTrace();
                            ToastUtils.show(throwable.toString());
                        }
                    }

                    @Override
                    public void downloadProgress(Progress progress) {
                        float fraction = progress.fraction;
                        // fraction runs from 0 to 1, so scaling by 100 matches setMax(100). The
                        // cast truncates, e.g. 0.257 becomes 25.
                        int progressInt = (int) (fraction*100);
                        mDialog.setProgress(progressInt);
                    }
                });
    }

    private void saveImg(String base64Str) {
        Log.e("图片地址是", "电话没有加:" + base64Str);
        FileOutputStream fos = null;
        try {
            //格式 data:image/png;base64,data
            String fileName = MyUtil.getDownPicFileName();
            File outfile = new File(MyUtil.getDownloadPath(), fileName);
            // The data-URL prefix of any image type (png, jpeg, gif...) is removed, and replaceAll
            // drops every occurrence of it in the string.
            if(base64Str.indexOf(";base64,")!=-1){
                base64Str=base64Str.replaceAll("data:image/[^,]*;base64,","");
            }

            // Base64.DEFAULT decoding. A payload that is not valid base64 throws
            // IllegalArgumentException, which the catch below turns into a log line and a toast.
            byte[] bt = Base64.decode(base64Str, Base64.DEFAULT);
            for (int i = 0; i < bt.length; ++i) {
                if (bt[i] < 0) {// 调整异常数据
                    bt[i] += 256;
                }
            }
            // Opening the stream creates or overwrites the file. If the download directory is
            // missing it throws, and the same catch handles that.
            fos = new FileOutputStream(outfile);
            fos.write(bt);
            fos.flush();
            //update gallery
            MyUtil.notifyImg(outfile.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
            MyLogUtil.e("图片保存异常: " + e.toString());
            ToastUtils.show("图片保存异常，请稍后重试~ ");
        }finally {
            // fos is still null when the failure came before the stream was opened, so close runs
            // only on a stream that was created.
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
