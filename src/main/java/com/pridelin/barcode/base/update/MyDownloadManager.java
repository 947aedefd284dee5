/*
 * Plugs OkGo into the appupdate library as its HTTP downloader. Each OkGo callback is forwarded to
 * the library's OnDownloadListener. Progress and completion also go to the MyOnDownloadListener
 * given at construction. Requests are tagged with this object so that cancel() can stop them
 * through OkGo.
 */
package com.pridelin.barcode.base.update;

import com.azhon.appupdate.base.BaseHttpDownloadManager;
import com.azhon.appupdate.listener.OnDownloadListener;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.pridelin.barcode.base.utils.MyUtil;

import java.io.File;

/** 下载 */
public class MyDownloadManager extends BaseHttpDownloadManager {
    /**
     * Must be non-null, because progress and success call it without a check.
     */
    public MyOnDownloadListener mMyOnDownloadListener;

    public MyDownloadManager(MyOnDownloadListener listener) {
        this.mMyOnDownloadListener = listener;
    }

    @Override
    public void download(String url, String path, OnDownloadListener listener) {
        OkGo.<File>get(url)
                .tag(this)
                .execute(new FileCallback(MyUtil.getDownloadPath(), "jianzhi.apk") {
                    @Override
                    public void onStart(Request<File, ? extends Request> request) {
                        listener.start();
                    }

                    @Override
                    public void onSuccess(Response<File> response) {
                        // A null response returns before either listener is told, so neither done
                        // nor doneReality runs.
                        if (response == null) {
                            return;
                        }
                        File file = response.body();
                        listener.done(file);
                        mMyOnDownloadListener.doneReality(file);
                    }

                    @Override
                    public void onError(Response<File> response) {
                        if (response == null) {
                            return;
                        }
                        // Only an attached exception is reported; the throwable is cast to
                        // Exception for the listener.
                        if (response.getException() != null) {
                            Throwable throwable = response.getException();
                            throwable.printStackTrace();
                            listener.error((Exception) throwable);
                        }
                    }

                    @Override
                    public void downloadProgress(Progress progress) {
                        // fraction runs from 0 to 1 and is scaled to a whole percent against a max
                        // of 100; a fraction of 0.457 gives (int) 45.7 = 45.
                        mMyOnDownloadListener.downloadingReality(100, (int) (progress.fraction * 100));
                        listener.downloading(100, (int) (progress.fraction * 100));
                    }
                });
    }

    @Override
    public void cancel() {
        // Cancels every OkGo request tagged with this instance.
        OkGo.getInstance().cancelTag(this);
    }
}
