/*
 * Builds TLS helpers for an HTTP client: a hostname verifier and an SSLSocketFactory. Despite the
 * trustAll names, both delegate to platform defaults. The verifier defers to HttpsURLConnection's
 * default verifier, and the factory uses trust managers from the default TrustManagerFactory over
 * the default trust store.
 */
package app.net.ssl;

import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * ssl工具类
 */
public class SslUtil {

    public static HostnameVerifier trustAllHostnameVerifier() {
        return new TrustAllHostnameVerifier();
    }

    public static class TrustAllHostnameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            // The default verifier is looked up on each call, so a later change to the default is
            // picked up.
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    }

    public static SSLSocketFactory trustAllSocketFactory() {
        try {
            // 使用系统默认证书校验
            SSLContext sc = SSLContext.getInstance("SSL");
            // A null key manager array means no client certificate is offered.
            sc.init(null, trustAllManagers(), new SecureRandom());
            return sc.getSocketFactory();
        } catch (Exception e) {
            // Setup failures are rethrown unchecked, so callers get no fallback factory.
            throw new RuntimeException(e);
        }
    }

    private static TrustManager[] trustAllManagers() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            return factory.getTrustManagers();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
