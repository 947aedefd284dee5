// Stand-in for OkGo 3.x com.lzy.okgo.model.HttpHeaders: headers added to every request.
package com.lzy.okgo.model;

import java.util.LinkedHashMap;

public class HttpHeaders {
    public LinkedHashMap<String, String> headersMap = new LinkedHashMap<>();
}
