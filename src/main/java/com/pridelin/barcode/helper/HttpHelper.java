package com.pridelin.barcode.helper;

import android.content.Context;

import base.utils.GsonUtils;

import com.pridelin.barcode.storage.beans.TaoBaoData;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class HttpHelper {

    /**
     * Blocking Taobao search for the keyword; null on any failure.
     */
    public TaoBaoData getTaoBaoSearch(Context context, String keyword) {
        HttpURLConnection conn = null;
        try {
            URL url = new URL("http://qrcode.app.example/qrcode/taobao/search?q="
                    + URLEncoder.encode(keyword, "utf-8"));
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            in.close();
            return GsonUtils.parseJSON(out.toString("utf-8"), TaoBaoData.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
