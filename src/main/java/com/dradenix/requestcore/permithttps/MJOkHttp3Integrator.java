/*
 * Wires a cwac-netsecurity trust setup into an OkHttp client builder. configureTrust builds one
 * CompositeTrustManager and, only when it holds at least one manager, installs it both in a TLS
 * SSLContext and as OkHttp's X509 trust manager. It then registers a single X509Interceptor at
 * both the application and network levels. That interceptor rejects plain-http requests to hosts
 * the builder does not permit cleartext for, and calls setHost on the shared manager before each
 * request proceeds.
 */
package com.dradenix.requestcore.permithttps;

import android.os.Build;

import androidx.annotation.NonNull;

import com.commonsware.cwac.netsecurity.CompositeTrustManager;
import com.commonsware.cwac.netsecurity.TrustManagerBuilder;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MJOkHttp3Integrator {

  /**
   * Integrates a {@link TrustManagerBuilder} set up by the caller into an OkHttp3 {@link
   * OkHttpClient.Builder}.
   * <p>
   * This method receives a {@link OkHttpClient.Builder} instance set up by the caller and
   * configures it to honor the rules established by {@link TrustManagerBuilder}.
   *
   * @param trustBuilder a configured {@link TrustManagerBuilder}
   * @param okHttpBulder a {@link OkHttpClient.Builder} that is configured for all other
   *                     aspects of the caller's desired configuration of the client.
   * @return a {@link OkHttpClient.Builder} that incorporates the configuration specified in
   * {@link TrustManagerBuilder} (and in {@code okHttpBuilder}.
   * @throws NoSuchAlgorithmException
   * @throws KeyManagementException
   */
  static public OkHttpClient.Builder configureTrust(TrustManagerBuilder trustBuilder,
                                                    OkHttpClient.Builder okHttpBulder)
          throws NoSuchAlgorithmException, KeyManagementException {

    // build() is called once, and the same instance goes to the SSLContext, to OkHttp and to the
    // interceptor, so the host set in intercept is set on the manager used for the handshake.
    CompositeTrustManager trustManager=trustBuilder.build();

    // With size zero the builder comes back untouched: no socket factory, no interceptors and no
    // cleartext check.
    if (trustManager.size()>0) {
      SSLContext sslContext=SSLContext.getInstance("TLS");
      X509Interceptor interceptor=new X509Interceptor(trustManager, trustBuilder);

      sslContext.init(null, new TrustManager[] {trustManager}, null);
      if (Build.VERSION.SDK_INT<=Build.VERSION_CODES.KITKAT) {
        // Workaround for Android 4.4 missing TLS 1.2 by default.
        okHttpBulder.sslSocketFactory(new Tls12SocketFactory(sslContext.getSocketFactory()), trustManager);
      }
      else {
        okHttpBulder.sslSocketFactory(sslContext.getSocketFactory(), trustManager);
      }

      // Being added at both levels, intercept runs once per call and again for each network
      // attempt, such as a followed redirect.
      okHttpBulder.addInterceptor(interceptor);
      okHttpBulder.addNetworkInterceptor(interceptor);
    }

    return(okHttpBulder);
  }

  /**
   * {@link Interceptor} 接口的实现类，拦截不被允许的明文请求，
   * 并在继续请求前把请求的主机名设置到 {@link CompositeTrustManager}。
   */
  private static class X509Interceptor implements Interceptor {
    private final CompositeTrustManager trustManager;
    private final TrustManagerBuilder trustBuilder;

    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {

      String host;
      Request request=chain.request();

      host = request.url().host();
      // OkHttp reports the scheme only as "http" or "https", so https requests always skip the
      // cleartext rule.
      if (request.url().scheme().equals("http") && !trustBuilder.isCleartextTrafficPermitted(host)) {
        throw new CleartextAttemptException("Cleartext blocked for " + request.url());
      }

      // The lock is held through chain.proceed, so requests pass through this interceptor one at a
      // time. The nested network-level call on the same thread re-enters the lock, which Java
      // monitors allow.
      synchronized (this) {
        trustManager.setHost(host);
        return(chain.proceed(request));
      }
    }

    private X509Interceptor(CompositeTrustManager trustManager, TrustManagerBuilder trustBuilder) {
      this.trustManager=trustManager;
      this.trustBuilder=trustBuilder;
    }
  }

  /**
   * 表示明文流量被禁止的异常信息。
   * <p>
   * 当 http 请求的主机不允许明文流量时抛出。
   */
  public static class CleartextAttemptException extends RuntimeException {
    public CleartextAttemptException(String msg) {
      super(msg);
    }
  }
}
