// Stand-in for OkGo 3.x com.lzy.okgo.cookie.store.DBCookieStore: cookies per host, kept across
// restarts (here in SharedPreferences).
package com.lzy.okgo.cookie.store;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class DBCookieStore {
    private final SharedPreferences prefs;

    public DBCookieStore(Context context) {
        // Cookies live in this preferences file and not in OkGo's own database, so cookies the
        // library itself saved are not read back here.
        prefs = context.getSharedPreferences("okgo_cookie", Context.MODE_PRIVATE);
    }

    public synchronized void saveCookie(HttpUrl url, List<Cookie> cookies) {
        List<Cookie> stored = read(url.host());
        for (Cookie cookie : cookies) {
            Iterator<Cookie> it = stored.iterator();
            while (it.hasNext()) {
                Cookie old = it.next();
                if (old.name().equals(cookie.name()) && old.domain().equals(cookie.domain())
                        && old.path().equals(cookie.path())) {
                    it.remove();
                }
            }
            stored.add(cookie);
        }
        Set<String> lines = new HashSet<>();
        for (Cookie cookie : stored) {
            lines.add(cookie.toString());
        }
        prefs.edit().putStringSet(url.host(), lines).apply();
    }

    public synchronized List<Cookie> loadCookie(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        for (Cookie cookie : read(url.host())) {
            if (cookie.matches(url)) result.add(cookie);
        }
        return result;
    }

    /** The host's unexpired cookies. */
    private List<Cookie> read(String host) {
        List<Cookie> cookies = new ArrayList<>();
        HttpUrl hostUrl = HttpUrl.parse("http://" + host + "/");
        for (String line : prefs.getStringSet(host, new HashSet<String>())) {
            Cookie cookie = Cookie.parse(hostUrl, line);
            if (cookie != null && cookie.expiresAt() > System.currentTimeMillis()) cookies.add(cookie);
        }
        return cookies;
    }
}
