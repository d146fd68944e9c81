/*
 * Turns a resource key into an address. Keys starting with "http" in any case are kept, keys
 * starting with "//" get an "http:" prefix, and digit-only keys map to a storage path under the
 * base URL. Other keys that come with a type go to the resource parser path. An empty key or base
 * URL is returned unchanged.
 */
package app.layer.resolve;

import android.text.TextUtils;

import app.image3.ValueParser;
import app.registry.Resolver;

public class UrlResolver implements Resolver {
    private final String baseUrl;

    public UrlResolver(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    @Override
    public String resolve(String url, String type) {
        if (TextUtils.isEmpty(baseUrl) || TextUtils.isEmpty(url)) {
            return url;
        }
        if (url.toLowerCase().startsWith("http")) {
            return url;
        }
        if (url.startsWith("//")) {
            return "http:" + url;
        }
        // numeric keys point to the storage service by their offset hex id
        if (TextUtils.isDigitsOnly(url)) {
            return baseUrl + "/api/rest/storage/storage/" + Long.toHexString(ValueParser.parseLong(url, 0L) + 9999L);
        }
        if (!TextUtils.isEmpty(type)) {
            return baseUrl + "/api/rest/app/resource_parser/" + type + "?key=" + url;
        }
        return url;
    }

}
