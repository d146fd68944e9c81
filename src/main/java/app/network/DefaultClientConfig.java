/*
 * Default OkHttp and Retrofit setup for RetrofitManager. configureClient adds a request-signing
 * interceptor, a cookie jar, a response-decrypting interceptor and a host-redirect interceptor.
 * configureRetrofit registers the result converter, the Gson converter and the RxJava2 call
 * adapter. The cookie jar and the three factories are built on first use and then reused, so every
 * builder configured by one instance shares them. The public create and get methods can be
 * overridden to replace individual parts.
 */
package app.network;

import app.cache.impl.DiskCache;
import app.cache.impl.MemoryCache;
import app.core.AppContext;
import app.device.util.StorageDirs;
import app.cache.CacheStore;
import app.network.convert.ResultConverterFactory;
import app.net.cookie.PersistentCookieJar;
import app.net.cookie.RegexFilter;
import app.net.cookie.WebViewCookieJar;
import app.net.sign.RequestSignInterceptor;
import app.net.sign.ResponseDecryptInterceptor;

import java.io.File;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class DefaultClientConfig implements RetrofitManager.ClientConfig {
    private final String baseUrl;
    private final String apiName;
    private PersistentCookieJar cookieJar;
    private CallAdapter.Factory callAdapterFactory;
    private Converter.Factory gsonConverterFactory;
    private Converter.Factory resultConverterFactory;

    public DefaultClientConfig(String baseUrl) {
        // With one argument the base URL also serves as the API name given to the signing
        // interceptor.
        this(baseUrl, baseUrl);
    }

    public DefaultClientConfig(String baseUrl, String apiName) {
        this.baseUrl = baseUrl;
        this.apiName = apiName;
    }

    @Override
    public String getBaseUrl() {
        return baseUrl;
    }

    @Override
    public void configureClient(OkHttpClient.Builder builder) {
        // The jar is created once per config object, so clients configured repeatedly from it
        // share the same cookies.
        if (cookieJar == null) {
            cookieJar = createCookieJar();
        }
        // OkHttp runs application interceptors in the order they are added, so signing runs before
        // the common interceptor and the redirect.
        builder.addInterceptor(new RequestSignInterceptor(getBaseUrl(), apiName))
                .cookieJar(cookieJar);
        // An override may return null, in which case no extra interceptor is added.
        Interceptor interceptor = createCommonInterceptor();
        if (interceptor != null) {
            builder.addInterceptor(interceptor);
        }
        // Last, so signing sees the code's URLs: -Dposter.server=<url> sends the app's hosts there.
        builder.addInterceptor(new HostRedirectInterceptor());
    }

    @Override
    public void configureRetrofit(Retrofit.Builder builder) {
        // Retrofit asks converter factories in registration order, so ResultItemsModel responses
        // go to the result converter; for all other types it returns null and Gson handles them.
        builder.addConverterFactory(getResultConverterFactory())
                .addConverterFactory(getGsonConverterFactory())
                .addCallAdapterFactory(getCallAdapterFactory());
    }

    public PersistentCookieJar createCookieJar() {
        // The jar stores cookies through a memory cache layered over a disk cache in the "cookies"
        // external files directory, filtered by a RegexFilter built from "cdn".
        StorageDirs dirs = CacheStore.getByClass(StorageDirs.class);
        File cacheDir = dirs.getExternalFilesDir(AppContext.getContext(), "cookies");
        return new WebViewCookieJar(new MemoryCache(0, new DiskCache(cacheDir)), new RegexFilter(true, "cdn"));
    }

    /**
     * Lazy getters: the first call builds the factory and later calls return that same object.
     */
    public CallAdapter.Factory getCallAdapterFactory() {
        if (callAdapterFactory == null) {
            callAdapterFactory = RxJava2CallAdapterFactory.create();
        }
        return callAdapterFactory;
    }

    public Converter.Factory getGsonConverterFactory() {
        if (gsonConverterFactory == null) {
            gsonConverterFactory = GsonConverterFactory.create();
        }
        return gsonConverterFactory;
    }

    public Converter.Factory getResultConverterFactory() {
        if (resultConverterFactory == null) {
            resultConverterFactory = ResultConverterFactory.create();
        }
        return resultConverterFactory;
    }

    public Interceptor createCommonInterceptor() {
        return new ResponseDecryptInterceptor();
    }
}
