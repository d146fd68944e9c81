/*
 * Rewrites and decorates each outgoing OkHttp request. The URL is first normalized; calls marked
 * cdn=true are then moved from the API host to the CDN host, while other calls to the API host get
 * fixed device headers plus a timestamp, a signature and the session token. The headers are
 * gathered once at construction, and the device id is retried lazily. A subclass hook sees the
 * final URL and builder before the request proceeds.
 */
package app.net.sign;

import android.content.Context;
import android.text.TextUtils;

import app.cache.CacheStore;
import app.core.AppContext;
import app.device.util.DeviceId;
import app.file.AppUtils;
import app.file.DeviceUtils;
import app.file.HashUtil;

import cn.quavatro.core.BaseApplication;
import cn.quavatro.core.bean.user.UserToken;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RequestSignInterceptor implements Interceptor {

    private final String apiHost;

    private final String cdnHost;

    /**
     * Fixed headers collected in the constructor; only uuid is rewritten later, and every entry is
     * sent on API-host requests.
     */
    private final HashMap<String, String> headers = new HashMap<>();

    public RequestSignInterceptor(String apiHost, String cdnHost) {
        this.apiHost = apiHost;
        this.cdnHost = cdnHost;
        Context context = AppContext.getContext();
        this.headers.put("uuid", loadDeviceId());
        this.headers.put("User-Agent", DeviceUtils.getUserAgent(context));
        // Concatenating with "" turns a null version or channel into the text null rather than
        // failing.
        this.headers.put("ver", "" + AppUtils.getVersionName(context, null));
        this.headers.put("channel", "" + AppUtils.getMetaData(context, "UMENG_CHANNEL"));
    }

    private String loadDeviceId() {
        String uuid = CacheStore.getByClass(DeviceId.class).getDeviceId(AppContext.getContext());
        // A null id becomes "" so that intercept can spot it as empty and retry.
        return uuid == null ? "" : uuid;
    }

    /**
     * 格式化地址
     */
    private String normalizeUrl(String path) {
        // 将%2F转为/，将%3F转为?
        int index = path.indexOf(63);
        int cursor = path.indexOf("%3F");
        int slashCursor = path.indexOf("%2F");
        int end;
        // end marks where the path stops: the earlier of a literal ? (index, char code 63) and an
        // encoded %3F. With neither present, end is -1 and the loop below decodes nothing.
        if (index > 0 && cursor > 0) {
            end = Math.min(index, cursor);
        } else if (index > 0) {
            end = index;
        } else {
            end = cursor;
        }
        // path 中的 %2F 需要自动替换
        while (slashCursor > 0 && slashCursor < end) {
            // Only %2F before end is decoded, so encoded slashes in the query stay as they are.
            path = path.replaceFirst("%2F", "/");
            slashCursor = path.indexOf("%2F");
        }
        // When %3F comes first it becomes the query start and the literal ? becomes &, e.g.
        // h/a%2Fb%3Fx=1?y=2 turns into h/a/b?x=1&y=2. The ? must be replaced before %3F is
        // decoded, or replaceFirst would hit the new ?.
        if (cursor > 0 && (index < 0 || cursor < index)) {
            path = path.replaceFirst("\\?", "&");
            path = path.replaceFirst("%3F", "?");
        }
        return path;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        String url = normalizeUrl(chain.request().url().toString());
        Request.Builder builder = chain.request().newBuilder();
        // 增加cdn域名接口，设置请求头
        if (url.contains("cdn=true") && !apiHost.equals(cdnHost)) {
            url = url.replace(apiHost, cdnHost);
        } else if (url.contains(apiHost)) {
            String uuid = headers.get("uuid");
            // A device id that was not ready at construction is fetched again here, and it is kept
            // once non-empty.
            if (TextUtils.isEmpty(uuid)) {
                headers.put("uuid", uuid = loadDeviceId());
            }
            // 添加头部
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
            // 请求签名
            long timestamp = System.currentTimeMillis() / 1000;
            // Without a valid user token, the signature uses an empty token and sesid is sent
            // empty.
            String token = "";
            UserToken userToken = BaseApplication.getInstance().getLifecycleHelper().getUserToken();
            if (userToken != null && userToken.isValid()) {
                token = userToken.getToken();
            }
            // The parts are joined with &, e.g. token abc, uuid u1, channel c and t 100 give
            // abc&u1&c&100; each part is also sent as a header (sesid, uuid, channel, t).
            String signBody = token + "&" + uuid + "&" + headers.get("channel") + "&" + timestamp;
            // Only 13 characters of the hash, from index 3 up to 16, form the sign header.
            String sign = HashUtil.hash(signBody).substring(3, 16);
            builder.addHeader("t", "" + timestamp)
                    .addHeader("sign", "" + sign)
                    .addHeader("sesid", "" + token);
        }
        // 自定义请求
        customizeRequest(url, builder);
        // builder.url is set after customizeRequest, so a URL the hook sets on the builder is
        // replaced by url; headers it adds are kept.
        return chain.proceed(builder.url(url).build());
    }

    /**
     * 自定义请求
     */
    public void customizeRequest(String url, Request.Builder builder) {
    }
}
