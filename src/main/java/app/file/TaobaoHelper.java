package app.file;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Hands Taobao and Tmall links to the Taobao app.
 */
public class TaobaoHelper {
    private static final String PACKAGE = "com.taobao.taobao";

    public static boolean isTaobaoLink(String url) {
        if (url == null) return false;
        String host = Uri.parse(url).getHost();
        return host != null && (host.equals("taobao.com") || host.endsWith(".taobao.com") || host.equals("tmall.com") || host.endsWith(".tmall.com") || host.equals("tb.cn") || host.endsWith(".tb.cn"));
    }

    /**
     * @return false when the Taobao app is not installed or does not take the link
     */
    public static boolean openTaobao(Context context, boolean newTask, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.replaceFirst("^https?://", "taobao://")));
        intent.setPackage(PACKAGE);
        if (newTask) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(context.getPackageManager()) == null) return false;
        context.startActivity(intent);
        return true;
    }
}
