// Stand-in for com.qq.e.comm.util.AdError (GDT/Tencent ad SDK): why no ad was shown.
package com.qq.e.comm.util;

public class AdError {
    private final String errorMsg;

    public AdError(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
