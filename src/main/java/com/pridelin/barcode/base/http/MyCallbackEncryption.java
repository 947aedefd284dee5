package com.pridelin.barcode.base.http;

import base.utils.GsonUtils;

import com.google.gson.Gson;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.pridelin.barcode.base.utils.CommonPrefs;
import com.pridelin.barcode.storage.beans.BaseBean;

/**
 * Unwraps the Code/Message/Data envelope: a success Code passes Data on as JSON, anything else
 * (bad JSON, another Code, a failed call) is reported as an error.
 */
public class MyCallbackEncryption extends StringCallback {
    public BaseResponseListen<String> mListen;

    public MyCallbackEncryption(BaseResponseListen<String> listen) {
        this.mListen = listen;
    }

    @Override
    public void onSuccess(Response<String> response) {
        BaseBean baseBean = GsonUtils.parseJSON(response.body(), BaseBean.class);
        if (baseBean != null && baseBean.Code != null
                && baseBean.Code == CommonPrefs.SERVER_CODE_RESPONSE_SUCCESS) {
            mListen.onSuccess(new Gson().toJson(baseBean.Data));
        } else {
            mListen.onError(response);
        }
    }

    @Override
    public void onError(Response<String> response) {
        mListen.onError(response);
    }
}
