// Stand-in for OkGo 3.x com.lzy.okgo.model.Response<T>: the converted body or the failure of one call.
package com.lzy.okgo.model;

public class Response<T> {
    private final T body;
    private final Throwable throwable;
    private final okhttp3.Response rawResponse;

    public Response(T body, Throwable throwable, okhttp3.Response rawResponse) {
        this.body = body;
        this.throwable = throwable;
        this.rawResponse = rawResponse;
    }

    public T body() {
        return body;
    }

    public int code() {
        return rawResponse == null ? -1 : rawResponse.code();
    }

    public String message() {
        return rawResponse == null ? null : rawResponse.message();
    }

    public okhttp3.Response getRawResponse() {
        return rawResponse;
    }

    public Throwable getException() {
        return throwable;
    }

    public boolean isSuccessful() {
        return throwable == null;
    }
}
