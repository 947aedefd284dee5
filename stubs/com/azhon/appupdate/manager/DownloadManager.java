// Stand-in for com.azhon.appupdate.manager.DownloadManager (AppUpdate 2.x): a singleton holding the
// apk options; download() hands the apk to the configured downloader and passes its events on to
// the configured listeners.
package com.azhon.appupdate.manager;

import android.content.Context;

import com.azhon.appupdate.config.UpdateConfiguration;
import com.azhon.appupdate.listener.OnDownloadListener;

import java.io.File;

public class DownloadManager {
    private static DownloadManager manager;

    private String apkName = "";
    private String apkUrl = "";
    private String authorities = "";
    private UpdateConfiguration configuration = new UpdateConfiguration();

    private DownloadManager() {
    }

    public static DownloadManager getInstance(Context context) {
        if (manager == null) {
            manager = new DownloadManager();
        }
        return manager;
    }

    /** The instance made by getInstance(Context); null before that or after release(). */
    public static DownloadManager getInstance() {
        return manager;
    }

    public DownloadManager setApkName(String apkName) {
        this.apkName = apkName;
        return this;
    }

    public DownloadManager setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
        return this;
    }

    /** The notification icon; this stand-in shows no notification. */
    public DownloadManager setSmallIcon(int smallIcon) {
        return this;
    }

    public DownloadManager setConfiguration(UpdateConfiguration configuration) {
        this.configuration = configuration;
        return this;
    }

    public DownloadManager setAuthorities(String authorities) {
        this.authorities = authorities;
        return this;
    }

    public String getAuthorities() {
        return authorities;
    }

    public void download() {
        configuration.getHttpManager().download(apkUrl, apkName, new OnDownloadListener() {
            @Override
            public void start() {
                for (OnDownloadListener listener : configuration.getOnDownloadListener()) listener.start();
            }

            @Override
            public void downloading(int max, int progress) {
                for (OnDownloadListener listener : configuration.getOnDownloadListener()) listener.downloading(max, progress);
            }

            @Override
            public void done(File apk) {
                for (OnDownloadListener listener : configuration.getOnDownloadListener()) listener.done(apk);
            }

            @Override
            public void cancel() {
                for (OnDownloadListener listener : configuration.getOnDownloadListener()) listener.cancel();
            }

            @Override
            public void error(Exception e) {
                for (OnDownloadListener listener : configuration.getOnDownloadListener()) listener.error(e);
            }
        });
    }

    /** Cancels a running download through the configured downloader. */
    public void cancel() {
        configuration.getHttpManager().cancel();
    }

    /** Drops the singleton, so the next getInstance(Context) starts from fresh options. */
    public void release() {
        manager = null;
    }
}
