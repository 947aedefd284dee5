/*
 * Receives download progress as a maximum and a current amount, then the finished APK file.
 */
package com.pridelin.barcode.base.update;

import java.io.File;

public interface MyOnDownloadListener {

    void downloadingReality(int max, int progress);

    void doneReality(File apk);
}
