/*
 * Keeps OkHttp cookies per host in a two-level map (host, then cookie name) and mirrors each
 * host's set into a Cache under "cookie:" plus the host, as a list of Set-Cookie strings. Requests
 * read the in-memory map for the host and fall back to parsing the stored list. Responses merge
 * into that map and write the whole set back only when something changed. An optional RegexFilter
 * on the host gates both directions, so a rejected host neither sends nor keeps cookies.
 */
package app.net.cookie;

import android.text.TextUtils;

import app.cache.api.Cache;
import app.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * OKhttp3 持久化 cookie 方案
 * 可以通过开启 Webview cookie同步，将后台的cookie持久存储到webview同步，
 * 以便让webview共享okhttp3的cookie到web端。
 */
public class PersistentCookieJar implements CookieJar {

    /**
     * 内存中的cookie存储
     */
    private final ConcurrentHashMap<String, ConcurrentHashMap<String, Cookie>> memoryCookies = new ConcurrentHashMap<>();

    /**
     * cookie缓存存储
     */
    private final Cache store;

    /**
     * cookie过虑规则
     */
    private final RegexFilter filter;

    /**
     * Both arguments may be null: a null store turns persistence off, since loading then yields an
     * empty map and saving returns false, and a null filter accepts every host.
     */
    public PersistentCookieJar(Cache store, RegexFilter filter) {
        this.store = store;
        this.filter = filter;
    }

    /**
     * 加载缓存的cookie
     */
    public ConcurrentHashMap<String, Cookie> loadFromStore(HttpUrl url) {
        // A fresh map is returned even on failure, so callers always get a non-null map; a later
        // stored cookie with the same name replaces an earlier one.
        ConcurrentHashMap<String, Cookie> cookies = new ConcurrentHashMap<>();
        if (this.store != null && url != null && !TextUtils.isEmpty(url.host())) {
            try {
                // The stored value is cast to ArrayList<String>; a value of another type throws,
                // and the catch below then leaves the map empty or partly filled.
                ArrayList<String> list = (ArrayList<String>) this.store.get("cookie:" + url.host());
                if (list != null && list.size() > 0) {
                    for (String cookie : list) {
                        if (TextUtils.isEmpty(cookie)) {
                            continue;
                        }
                        // Strings are parsed against the request URL, so domain and path are
                        // checked against it again; a string Cookie.parse rejects yields null, the
                        // name lookup then throws, and the loop ends with the cookies read so far.
                        Cookie parsed = Cookie.parse(url, cookie);
                        cookies.put(parsed.name(), parsed);
                    }
                }
            } catch (Exception e) {
                Logger.error("获取本地Cookie出错", e+"");
            }
        }
        return cookies;
    }

    /**
     * 保存cookie到本地存储
     */
    public boolean saveToStore(HttpUrl url, Map<String, Cookie> cookies) {
        // Returning false tells WebViewCookieJar not to sync; an empty map still writes an empty
        // list, which clears the host's stored cookies.
        if (this.store == null || url == null || TextUtils.isEmpty(url.host()) || cookies == null) {
            return false;
        }
        ArrayList<String> list = new ArrayList<>();
        for (Cookie cookie : cookies.values()) {
            if (cookie == null) {
                continue;
            }
            // Cookie.toString gives the Set-Cookie form that loadFromStore later feeds back to
            // Cookie.parse.
            list.add(cookie.toString());
        }
        if (this.store != null) {
            this.store.put("cookie:" + url.host(), list);
        }
        return true;
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        if (url == null || TextUtils.isEmpty(url.host())) {
            return new ArrayList<>();
        }
        if (this.filter != null && !this.filter.accepts(url.host())) {
            return new ArrayList<>();
        }
        // A stored map parsed here is not put into memoryCookies, so the store is read again on
        // each request until saveFromResponse caches the host.
        Map<String, Cookie> cookies = this.memoryCookies.get(url.host());
        if (cookies == null) {
            cookies = loadFromStore(url);
        }
        List<Cookie> result = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (Cookie cookie : cookies.values()) {
            // Expired cookies are skipped here but stay in the map; matches checks domain, path
            // and the secure flag against this URL.
            if (cookie != null && cookie.expiresAt() > now && cookie.matches(url)) {
                result.add(cookie);
            }
        }
        return result;
    }

    /**
     * The lock serializes merges, so two responses for one host cannot both start from the same
     * map and overwrite each other; loadForRequest takes no lock and reads the concurrent maps
     * directly.
     */
    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        if (url == null || TextUtils.isEmpty(url.host()) ||
                cookies == null) {
            return;
        }
        if (this.filter != null && !this.filter.accepts(url.host())) {
            return;
        }
        boolean updated = false;
        // A host with no memory map starts from its stored cookies, so the save below keeps them.
        ConcurrentHashMap<String, Cookie> storeCookies = this.memoryCookies.get(url.host());
        if (storeCookies == null) {
            storeCookies = loadFromStore(url);
        }
        for (Cookie cookie : cookies) {
            if (cookie == null) {
                continue;
            }
            // 值为deleted表示删除cookie
            if ("deleted".equals(cookie.value()) || cookie.expiresAt() <= System.currentTimeMillis()) {
                // An expiry at or before now also removes the cookie, as with Max-Age=0; the
                // removal counts as an update even when the name was never stored.
                storeCookies.remove(cookie.name());
                updated = true;
            } else {
                Cookie oldCookie = storeCookies.get(cookie.name());
                // A cookie whose value is unchanged is ignored even if its expiry or path differs,
                // so repeated identical Set-Cookie headers do not rewrite the store.
                if (oldCookie == null || !TextUtils.equals(oldCookie.value(), cookie.value())) {
                    storeCookies.put(cookie.name(), cookie);
                    updated = true;
                }
            }
        }
        if (updated) {
            // Putting the map back caches hosts that came from the store; the same map object is
            // then passed to saveToStore.
            this.memoryCookies.put(url.host(), storeCookies);
            saveToStore(url, storeCookies);
        }
    }
}
