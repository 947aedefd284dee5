package com.pridelin.barcode.base.http;

import com.lzy.okgo.model.Response;

/**
 * Receives a request's result on success, or the raw OkGo response on failure.
 */
public interface BaseResponseListen<T> {

    void onSuccess(T result);

    void onError(Response<T> response);
}
