// Stand-in for OkGo 3.x com.lzy.okgo.request.base.Request<T, R>: builds one okhttp3 call, runs it
// off the main thread and hands the result to the callback on the main thread.
package com.lzy.okgo.request.base;

import android.os.Handler;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;

public abstract class Request<T, R extends Request> {
    protected final String url;
    protected Object tag;

    public Request(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    /** Adds method and body to a builder that already has url, tag and common headers. */
    protected abstract okhttp3.Request build(okhttp3.Request.Builder builder);

    public void execute(final Callback<T> callback) {
        final Handler delivery = OkGo.getInstance().getDelivery();
        delivery.post(() -> {
            callback.onStart(this);
            okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(url).tag(tag);
            for (Map.Entry<String, String> header : OkGo.getInstance().getCommonHeaders().headersMap.entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
            OkGo.getInstance().getOkHttpClient().newCall(build(builder)).enqueue(new okhttp3.Callback() {
                private int retries = OkGo.getInstance().getRetryCount();

                @Override
                public void onFailure(Call call, IOException e) {
                    if (call.isCanceled()) return;
                    // Any IOException is retried here, up to the retry count; OkGo itself retries
                    // a failed call only on a SocketTimeoutException.
                    if (retries-- > 0) {
                        call.clone().enqueue(this);
                        return;
                    }
                    deliver(new com.lzy.okgo.model.Response<T>(null, e));
                }

                @Override
                public void onResponse(Call call, okhttp3.Response response) {
                    try {
                        // Every status outside 2xx fails here, whereas OkGo reports only 404 and
                        // codes of 500 and up as network errors and passes other codes to
                        // convertResponse.
                        if (!response.isSuccessful()) {
                            throw new IOException("HTTP " + response.code() + " " + response.message());
                        }
                        T body = callback.convertResponse(response);
                        deliver(new com.lzy.okgo.model.Response<>(body, null));
                    } catch (Throwable t) {
                        if (!call.isCanceled()) deliver(new com.lzy.okgo.model.Response<T>(null, t));
                    } finally {
                        response.close();
                    }
                }

                private void deliver(com.lzy.okgo.model.Response<T> result) {
                    delivery.post(() -> {
                        if (result.isSuccessful()) {
                            callback.onSuccess(result);
                        } else {
                            callback.onError(result);
                        }
                        callback.onFinish();
                    });
                }
            });
        });
    }
}
