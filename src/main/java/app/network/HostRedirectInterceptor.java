package app.network;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Points the app's own hosts at another server. The hosts the app uses are all placeholders under
 * the reserved ".example" domain (poster.example, cdn.example, poster.assets.example, and the ad
 * host that MediaConfig names); when the system property "poster.server" holds a base URL such as
 * "http://localhost:8086" (the stand-in server of stubs/server), their requests go there with path
 * and query unchanged. Without the property every URL stays as the code wrote it. The property is
 * read on each request, so it can be set after the client is built.
 */
public class HostRedirectInterceptor implements Interceptor {

    public static final String PROPERTY = "poster.server";

    public static HttpUrl redirect(HttpUrl url) {
        String server = System.getProperty(PROPERTY);
        HttpUrl to = server == null || server.isEmpty() ? null : HttpUrl.parse(server);
        if (to == null || url == null || !url.host().endsWith(".example")) {
            return url;
        }
        return url.newBuilder().scheme(to.scheme()).host(to.host()).port(to.port()).build();
    }

    /**
     * The same for a URL string, for loaders that do not use the shared client.
     */
    public static String redirect(String url) {
        HttpUrl parsed = url == null ? null : HttpUrl.parse(url);
        return parsed == null ? url : redirect(parsed).toString();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl url = redirect(request.url());
        return chain.proceed(url == request.url() ? request : request.newBuilder().url(url).build());
    }
}
