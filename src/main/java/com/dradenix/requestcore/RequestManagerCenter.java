/*
 * Keeps one process-wide OkHttpClient for all requests, built on first getInstance with a server
 * interceptor, an event listener, HTTP DNS, a data-usage interceptor and, below Android N, custom
 * TLS trust. OkHttp clients are not changed in place, so addInterceptor and setCacheDir replace
 * the static client with a derived one; OkRequestImpl reads getClient for each request and so
 * picks up the newest client. A second client for data-usage traffic is created only when
 * addInterceptor first runs.
 */
package com.dradenix.requestcore;

import android.os.Build;

import com.commonsware.cwac.netsecurity.TrustManagerBuilder;
import com.dradenix.httpdns.MjHttpDns;
import com.dradenix.requestcore.datause.DataUsageInterceptor;
import com.dradenix.requestcore.event.MJEventListener;
import com.dradenix.requestcore.permithttps.MJOkHttp3Integrator;
import com.dradenix.requestcore.permithttps.PermitHttpsUtils;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.log.MJLogger;

import java.io.File;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;

public class RequestManagerCenter {
	/**
	 * Calls already built keep the client they started with when this field is replaced.
	 */
	private static OkHttpClient client;
	/**
	 * Has no cache, the data-usage interceptor and each interceptor passed to addInterceptor.
	 */
	private static OkHttpClient dataUsageClient;
	private static boolean debugMode;
	private HttpListener httpListener;
	/**
	 * The same map goes to MJEventListener and to HttpListener.onHeaders, so both hold one live
	 * instance.
	 */
	private ConcurrentHashMap<String, String> requestTags= new ConcurrentHashMap<>();
	private File cacheDir;

	private void initDataUsageClient() {
		if
		(dataUsageClient == null) {
			OkHttpClient.Builder mBuilder = new OkHttpClient.Builder();
			mBuilder.cache(null);
			mBuilder.addNetworkInterceptor(new DataUsageInterceptor());
			dataUsageClient = mBuilder.build();
		}
	}

	private Cache createCache() {
		// Null until setCacheDir runs, which gives a client without a disk cache.
		if (cacheDir == null) {
			return null;
		}
		File cacheDirFile = cacheDir;
		// 10 × 1024 × 1024 = 10,485,760 bytes.
		final int DISK_CACHE_SIZE = 10 * 1024 * 1024;   // 10 MB
		return new Cache(cacheDirFile, DISK_CACHE_SIZE);
	}

	/**
	 * Runs once, when SingletonHolder is first loaded. createCache reads cacheDir here, and this
	 * is before any setCacheDir call can run, so the disk cache is added later by setCacheDir. Only
	 * HTTP/1.1 is offered.
	 */
	private RequestManagerCenter() {

		OkHttpClient.Builder mBuilder = new OkHttpClient.Builder();
		MJEventListener eventListener = new MJEventListener(requestTags);
		// An application interceptor runs once per call, while the network interceptor added below
		// runs for each network request, redirects included.
		mBuilder.addInterceptor(new MJServerInterceptor());
		mBuilder.eventListener(eventListener);
		mBuilder.cache(createCache());
		mBuilder.dns(new MjHttpDns());
		mBuilder.addNetworkInterceptor(new DataUsageInterceptor());
		configureTls(mBuilder);
		mBuilder.protocols(Collections.singletonList(Protocol.HTTP_1_1));
		client = mBuilder.build();
	}

	public static RequestManagerCenter getInstance() {
		return SingletonHolder.instance;
	}

	private void configureTls(OkHttpClient.Builder mBuilder) {
		if (mBuilder == null) {
			return;
		}
		// From Android N on this leaves the client's default trust handling as it is.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			try {
				// debugMode is read while the constructor runs, so a later setDebug does not
				// change the trust setup of the shared client.
				if (isDebug()) {
					PermitHttpsUtils.applyTrustManagers(mBuilder, null);
				} else {
					TrustManagerBuilder builder = new TrustManagerBuilder();
					builder.withConfig(AppDelegate.getAppContext(), R.xml.network_config);
					MJOkHttp3Integrator.configureTrust(builder, mBuilder);
				}
			} catch (NoSuchAlgorithmException e) {
				MJLogger.e(RequestManagerCenter.class.getSimpleName(), e);
			} catch (KeyManagementException e) {
				MJLogger.e(RequestManagerCenter.class.getSimpleName(), e);
			}
		}
	}

	/**
	 * Adds the interceptor at network level to a new shared client and to the data-usage client;
	 * adding the same interceptor twice puts it in the chain twice.
	 */
	public void addInterceptor(Interceptor interceptor) {
		OkHttpClient.Builder builder = client.newBuilder();
		builder.addNetworkInterceptor(interceptor);
		client = builder.build();

		//由于dataUsage存在
		//所以client也需要添加
		initDataUsageClient();
		OkHttpClient.Builder dataUsageBuilder = dataUsageClient.newBuilder();
		dataUsageBuilder.addNetworkInterceptor(interceptor);
		dataUsageClient = dataUsageBuilder.build();
	}

	public OkHttpClient getClient() {
		return client;
	}

	public HttpListener getHttpListener() {
		return httpListener;
	}

	public boolean isDebug() {
		return debugMode;
	}

	public void setLoggingEnabled(boolean loggingEnabled) {
		MJBaseRequest.setUseTestHost(loggingEnabled);
	}

	/**
	 * A null directory gives a client with no disk cache.
	 */
	public void setCacheDir(File cacheDir) {
		this.cacheDir = cacheDir;
		client = client.newBuilder().cache(createCache()).build();
	}

	public void setDebug(boolean debug) {
		debugMode = debug;
	}

	public void setHttpListener(HttpListener httpListener) {
		this.httpListener = httpListener;
		// A non-null listener gets the live tag map at once through onHeaders.
		if (httpListener != null) {
			this.httpListener.onHeaders(requestTags);
		}
	}

	/**
	 * The JVM loads this holder on the first getInstance call and runs class initialization once,
	 * so exactly one instance is built, lazily.
	 */
	private static class SingletonHolder {
		private static RequestManagerCenter instance = new RequestManagerCenter();
	}
}
