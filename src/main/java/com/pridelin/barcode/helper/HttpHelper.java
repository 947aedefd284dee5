/*
 * Runs one network search and maps its JSON answer onto a TaoBaoData object.
 */
package com.pridelin.barcode.helper;

import android.content.Context;

import base.utils.GsonUtils;

import com.pridelin.barcode.ctrl.UrlGet;
import com.pridelin.barcode.storage.beans.TaoBaoData;

import java.net.URLEncoder;

public class HttpHelper {

    /**
     * Blocking Taobao search for the keyword; null on any failure.
     */
    public TaoBaoData getTaoBaoSearch(Context context, String keyword) {
        try {
            // The keyword is URL-encoded as UTF-8 so that spaces and non-ASCII text survive in the
            // query string.
            return GsonUtils.parseJSON(UrlGet.httpGet("http://qrcode.app.example/qrcode/taobao/search?q="
                    + URLEncoder.encode(keyword, "utf-8")), TaoBaoData.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
