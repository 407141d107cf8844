// Stand-in for okhttputils (com.zhy.http.okhttp.cookie.store.PersistentCookieStore), which no registry serves:
// an okhttp3 cookie jar kept in SharedPreferences ("CookiePrefsFile"), one entry per cookie.
package com.zhy.http.okhttp.cookie.store;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * Implements okhttp3's CookieJar itself, whereas the library's store is a CookieStore wrapped by
 * CookieJarImpl.
 */
public class PersistentCookieStore implements CookieJar {

    private final SharedPreferences prefs;

    public PersistentCookieStore(Context context) {
        prefs = context.getSharedPreferences("CookiePrefsFile", Context.MODE_PRIVATE);
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        SharedPreferences.Editor editor = prefs.edit();
        for (Cookie cookie : cookies) {
            editor.putString(cookie.domain() + "|" + cookie.path() + "|" + cookie.name(), url + "\n" + cookie);
        }
        editor.apply();
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> cookies = new ArrayList<>();
        for (Object value : prefs.getAll().values()) {
            String[] saved = String.valueOf(value).split("\n", 2);
            Cookie cookie = Cookie.parse(HttpUrl.get(saved[0]), saved[1]);
            if (cookie != null && cookie.expiresAt() > System.currentTimeMillis() && cookie.matches(url)) {
                cookies.add(cookie);
            }
        }
        return cookies;
    }
}
