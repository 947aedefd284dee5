// Stand-in for com.azhon.appupdate.base.BaseHttpDownloadManager (AppUpdate 2.x): the downloader that
// DownloadManager.download() hands the apk to.
package com.azhon.appupdate.base;

import com.azhon.appupdate.listener.OnDownloadListener;

public abstract class BaseHttpDownloadManager {
    public abstract void download(String apkUrl, String apkName, OnDownloadListener listener);

    public abstract void cancel();
}
