/*
 * Builds OkGo POST requests but does not send them. One is an update check at a url the caller
 * gives, the other is the ad-banner request at a fixed url. Each request is tagged with its own
 * url, so OkGo can cancel it by that tag. The caller runs it with a callback.
 */
package com.pridelin.barcode.base.http;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.PostRequest;
import com.pridelin.barcode.base.utils.CommonPrefs;

/**
 * The app's server requests; each posts the common parameters as JSON.
 */
public class ServerApi {

    public static PostRequest<String> getUpgrade(String url) {
        return OkGo.<String>post(url)
                .tag(url)
                .upJson(CommonPrefs.initParamsEncryption().toString());
    }

    public static PostRequest<String> getAdBanner() {
        String url = "http://qrcode.app.example/qrcode/banner";
        return OkGo.<String>post(url)
                .tag(url)
                .upJson(CommonPrefs.initParamsEncryption().toString());
    }
}
