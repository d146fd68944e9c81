/*
 * Builds one OkHttpClient from a ClientConfig and caches a Retrofit per base URL and a service
 * proxy per URL plus interface name, so repeated createService calls for the same pair return the
 * same proxy. The process-wide instance is created on the first getInstance call from the
 * application's createRepository configuration. downloadFile uses the same client, so downloads
 * pass through the same interceptors and cookie jar as API calls.
 */
package app.network;

import android.text.TextUtils;

import app.log.Logger;
import cn.quavatro.core.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;

public class RetrofitManager {
    private final ClientConfig handler;
    private final OkHttpClient client;
    private final Map<String, Retrofit> retrofits = new ConcurrentHashMap<>();
    private final Map<String, Object> services = new ConcurrentHashMap<>();
    /**
     * Created lazily inside the synchronized getInstance, under the class lock.
     */
    private static RetrofitManager instance;

    public static <T> T createService(Class<T> cls) {
        // A null URL makes getService fall back to the config's base URL.
        return createService(null, cls);
    }

    public static <T> T createService(String url, Class<T> cls) {
        return getInstance().getService(url, cls);
    }

    public static synchronized RetrofitManager getInstance() {
        if (instance == null) {
            instance = new RetrofitManager(BaseApplication.getInstance().createRepository());
        }
        return instance;
    }

    /**
     * configureClient runs exactly once here; the built client is then shared by every Retrofit
     * this manager creates.
     */
    public RetrofitManager(ClientConfig handler) {
        if (handler == null) {
            throw new RuntimeException("handler is null");
        }
        this.handler = handler;
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        handler.configureClient(builder);
        this.client = builder.build();
    }

    private Retrofit getRetrofit(String url) {
        Retrofit retrofit = retrofits.get(url);
        if (retrofit == null) {
            Retrofit.Builder builder = new Retrofit.Builder();
            builder.client(client)
                    .baseUrl(url);
            // Called once for each new base URL, so the config sees one Retrofit builder per URL.
            handler.configureRetrofit(builder);
            retrofit = builder.build();
            retrofits.put(url, retrofit);
        }
        return retrofit;
    }

    /**
     * Blocking download on the calling thread; returns the target file on success, or null for an
     * empty URL, a null file, an I/O failure, a non-2xx response or a failed copy or rename.
     */
    public File downloadFile(String url, File file) {
        if (TextUtils.isEmpty(url) || file == null) {
            return null;
        }
        Request request = new Request.Builder().url(url).build();
        Response response;
        try {
            response = client.newCall(request).execute();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // Closing the unsuccessful response releases its connection back to OkHttp.
        if (!response.isSuccessful()) {
            response.close();
            return null;
        }
        byte[] buf = new byte[24576];
        int len;
        // Deleting any existing target up front means a failed download leaves no file at that
        // path.
        if (file.exists()) {
            file.delete();
        }
        // Download into a temporary ".bak" file first, then rename it to the target
        File local = new File(file.getParent(), file.getName() + ".bak");
        InputStream is = null;
        FileOutputStream os = null;
        try {
            is = response.body().byteStream();
            if (local.exists()) {
                local.delete();
            }
            local.createNewFile();
            os = new FileOutputStream(local);
            while ((len = is.read(buf)) != -1) {
                os.write(buf, 0, len);
            }
            os.flush();
            // The rename's result is not checked here; the exists test on the return line decides
            // the result.
            local.renameTo(file);
        } catch (Exception ex) {
            // After a failed copy the partial ".bak" file is removed and file is set to null, so
            // the method returns null.
            Logger.log(Logger.LEVEL_ERROR, 2, "Download Error!", ex.getLocalizedMessage());
            local.delete();
            file = null;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ignored) {
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
        }
        // If the rename did not happen, the target was already deleted above, so this also yields
        // null.
        return file != null && file.exists() ? file : null;
    }

    public OkHttpClient getClient() {
        return client;
    }

    public <T> T getService(String url, Class<T> cls) {
        if (TextUtils.isEmpty(url)) {
            url = handler.getBaseUrl();
        }
        if (TextUtils.isEmpty(url) || cls == null) {
            throw new RuntimeException("url is empty or service cls is null");
        }
        String key = url + cls.getName();
        Object service = services.get(key);
        if (service == null) {
            service = getRetrofit(url).create(cls);
            services.put(key, service);
        }
        // Unchecked cast; it holds because each key is only ever stored with a proxy for that
        // class.
        return (T) service;
    }

    /**
     * Only the cached proxy is dropped; the Retrofit for the URL stays cached. The URL is not
     * defaulted here, so callers must pass the resolved base URL for the key to match.
     */
    public void removeService(String url, Class cls) {
        String key = url + cls.getName();
        services.remove(url + cls.getName());
    }

    /**
     * getBaseUrl supplies the fallback URL, configureClient runs once per manager, and
     * configureRetrofit runs once per distinct base URL.
     */
    public interface ClientConfig {
        String getBaseUrl();

        void configureClient(OkHttpClient.Builder builder);

        void configureRetrofit(Retrofit.Builder builder);
    }

}
