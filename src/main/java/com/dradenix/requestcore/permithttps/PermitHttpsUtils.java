/*
 * Helps set up HTTPS on an OkHttp builder. applyTrustManagers builds a TLS SSLContext from the
 * given trust managers and wraps its socket factory in Tls12SocketFactory. It hands OkHttp either
 * the first manager passed or, when none are passed, the platform default X509 manager from
 * platformTrustManager. UnSafeTrustManager checks server chains by delegating to that same
 * platform default.
 */
package com.dradenix.requestcore.permithttps;

import com.dradenix.tool.log.MJLogger;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

public class PermitHttpsUtils {
    /**
     * 使用 Tls12SocketFactory 配置 SSL，未传入 TrustManager 时使用系统默认的证书校验
     * @param client
     * @param trustManagers 可为空
     */
    public static void applyTrustManagers(OkHttpClient.Builder client, TrustManager[] trustManagers){
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // A null array makes the SSLContext fall back to the default trust managers of the
            // installed providers.
            sslContext.init(null, trustManagers, new SecureRandom());
            Tls12SocketFactory socketFactory = new Tls12SocketFactory(sslContext.getSocketFactory());
            if(trustManagers == null || trustManagers.length <= 0){
                //没有传入证书则使用系统默认的 TrustManager
                client.sslSocketFactory(socketFactory, platformTrustManager());
            } else{
                // Only the first element reaches OkHttp, and it must be an X509TrustManager;
                // otherwise the ClassCastException lands in the catch below.
                client.sslSocketFactory(socketFactory, (X509TrustManager) trustManagers[0]);
            }
        } catch (Exception e) {
            // Any failure is only logged, so the builder keeps its previous socket factory and the
            // caller gets no exception.
            MJLogger.e("PermitHttpsUtils", e);
        }
    }

    private static X509TrustManager platformTrustManager() throws Exception {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore initializes the factory from the system's default trusted certificates.
        factory.init((KeyStore) null);
        for (TrustManager tm : factory.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                return (X509TrustManager) tm;
            }
        }
        throw new IllegalStateException("No default X509TrustManager");
    }



    public static class UnSafeTrustManager implements X509TrustManager {

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {

        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            try {
                // A new platform manager is built on every check. A CertificateException passes
                // through as is, and any other failure is wrapped, so callers only see
                // CertificateException.
                platformTrustManager().checkServerTrusted(chain, authType);
            } catch (CertificateException e) {
                throw e;
            } catch (Exception e) {
                throw new CertificateException(e);
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }
}
