/*
 * Runs one HTTP request through OkHttp for an MJMethod and its RequestParams, turns the response
 * into a model M with a ResponseConverter, and reports the outcome to an InnerRequestCallback.
 * Both requestAsync and requestSync first build a client in buildClient and a request from
 * method.createRequest; a failure there is reported as 1006. The client starts from the shared
 * RequestManagerCenter client, plus the per-request options of getBuilder() when present. The
 * built call is kept in the call field, where execute can cancel it, and each response goes
 * through handleResponse. Transport errors map to 198 for timeouts, 197 for unknown hosts and 199
 * otherwise; only the synchronous path retries once on the first two.
 */
package com.dradenix.requestcore;

import androidx.annotation.CheckResult;

import com.dradenix.requestcore.body.ProgressRequestBody;
import com.dradenix.requestcore.body.ProgressResponseBody;
import com.dradenix.requestcore.converter.ResponseConverter;
import com.dradenix.requestcore.method.MJMethod;
import com.dradenix.tool.log.MJLogger;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dispatcher;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;

class OkRequestImpl<T, M> extends AbsRequest<T, M> {
	/**
	 * Newest call started by requestAsync, requestSync or retryRequest; each new request replaces
	 * it, so execute can cancel only the latest one.
	 */
	private Call call;
	private MJMethod method;
	private ResponseConverter<T, M> converter;
	private RequestParams params;
	/**
	 * Its client is read anew in every buildClient call, so an interceptor or cache added to the
	 * center later reaches requests built after that.
	 */
	private static final RequestManagerCenter requestManager = RequestManagerCenter.getInstance();

	OkRequestImpl(MJMethod method, ResponseConverter<T, M> converter, RequestParams params, MJCertCheck check) {
		// The method is the only constructor argument checked, since buildRequest cannot run
		// without it.
		if (method == null)
			throw new RuntimeException("MJMethod is null");

		this.converter = converter;
		this.method = method;
		this.params = params;
	}

	/**
	 * Sends the request once more and returns its response. Any error from rebuilding the client or
	 * from the call is only logged and gives null, so a failed retry never hides the original
	 * failure that the caller reports next.
	 */
	private Response retryRequest() {
		try {
			call = buildClient().newCall(buildRequest());
			return call.execute();
		} catch (Throwable throwable) {
			MJLogger.e("OkRequestImpl", throwable);
		}
		return null;
	}

	private Request buildRequest() throws JSONException {
		// A JSONException from the method propagates, to be reported as 1006 by newCall or only
		// logged by retryRequest.
		return method.createRequest(params);
	}

	/* 每次都重新设置配置 */
	private OkHttpClient buildClient() {
		// Without a RequestBuilder the shared client is used as it is; otherwise newBuilder
		// derives a separate client, so per-request settings never change the shared one.
		OkHttpClient client = requestManager.getClient();

		if (getBuilder() != null) {
			OkHttpClient.Builder clientBuilder = client.newBuilder();
			final RequestBuilder requestBuilder = getBuilder();

			// Values are taken as seconds; the RequestBuilder defaults give 10 s for each timeout.
			clientBuilder.connectTimeout(requestBuilder.connectTimeout, TimeUnit.SECONDS);
			clientBuilder.readTimeout(requestBuilder.readTimeout, TimeUnit.SECONDS);
			clientBuilder.writeTimeout(requestBuilder.writeTimeout, TimeUnit.SECONDS);
			// A caller's executor gets its own Dispatcher, so enqueued calls of this client run on
			// that executor.
			if (requestBuilder.executorService != null) {
				Dispatcher dispatcher = new Dispatcher(requestBuilder.executorService);
				clientBuilder.dispatcher(dispatcher);
				clientBuilder.build();
			}

			// As a network interceptor this runs for each network response, and hands the listener
			// to a ProgressResponseBody that replaces the body.
			if (requestBuilder.downloadEnabled) {
				clientBuilder.addNetworkInterceptor(new Interceptor() {
					@Override
					public Response intercept(Chain chain) throws IOException {
						// With no listener the chain proceeds unchanged, so download mode alone
						// adds no wrapping.
						if (requestBuilder.progressListener == null) {
							return chain.proceed(chain.request());
						}
						Response originalResponse = chain.proceed(chain.request());

						ProgressResponseBody responseBody =
							new ProgressResponseBody(originalResponse.body(), requestBuilder.progressListener);
						Response.Builder builder = originalResponse.newBuilder();
						builder.body(responseBody);
						return builder.build();
					}
				});
			}

			if (requestBuilder.uploadEnabled) {
				clientBuilder.addNetworkInterceptor(new Interceptor() {
					@Override
					public Response intercept(Chain chain) throws IOException {
						if (requestBuilder.progressListener == null) {
							return chain.proceed(chain.request());
						}

						// 如果没有请求体则不做拦截
						RequestBody originalRequestBody = chain.request().body();
						// A request without a body, such as a GET, is passed on as it is.
						if (originalRequestBody == null) {
							return chain.proceed(chain.request());
						}

						RequestBody requestBody =
							new ProgressRequestBody(originalRequestBody, requestBuilder.progressListener);
						Request.Builder builder = chain.request().newBuilder();
						// The request is rebuilt with the wrapped body set through post.
						builder.post(requestBody);
						return chain.proceed(builder.build());
					}
				});
			}

			if (requestBuilder.cacheEnabled) {
				// Cache mode swaps the server's cache headers for max-age=cacheMaxAge, which the
				// OkHttp cache of the client then follows.
				clientBuilder.addNetworkInterceptor(new CacheInterceptor(requestBuilder.cacheMaxAge));
			}
			client = clientBuilder.build();
		}
		return client;
	}

	/**
	 * Builds client and request together; any Throwable is reported as 1006 and null is returned,
	 * which both request methods take as already reported.
	 */
	@CheckResult
	private Call newCall(InnerRequestCallback<M> callback) {
		try {
			OkHttpClient client = buildClient();
			return client.newCall(buildRequest());
		} catch (Throwable e) {
			callback.onFailure(new MJException(1006, e));
		}
		return null;
	}

	/**
	 * Takes ownership of response: it is closed on every path except a non-null conversion, where
	 * the converter's result is handed to onSuccess. Codes: 602 not successful, 601 empty result,
	 * 600 read error, and the converter's codes (1003 unparseable body).
	 */
	private M handleResponse(Response response, Class<M> model, InnerRequestCallback<M> callback) {
		try {
			if (!response.isSuccessful()) {
				callback.onFailure(new MJException(602, "Server response is not successful"));
				response.close();
				return null;
			}

			// A null model class means no body is wanted: the response is closed and null returned
			// with neither onSuccess nor onFailure.
			if (model == null) {
				response.close();
				return null;
			}
			M result = converter.convertResponse(response, model);

			if (result != null) {
				callback.onSuccess(result);
				return result;
			}

			callback.onFailure(new MJException(601, "Server response empty"));
			return null;
		} catch (IOException e) {
			callback.onFailure(new MJException(600, e));
		} catch (MJException e) {
			// The converter's own code stays: 1003 for a body that does not parse, 600 otherwise.
			callback.onFailure(e);
		}

		// Reached only from the two catch blocks; closes the body the converter may have left
		// open.
		response.close();
		return null;
	}

	/**
	 * A cancelled call fails with an IOException, so an async request then reports 199 through
	 * onFailure and a blocked requestSync ends in its IOException branch.
	 */
	@Override
	public void execute() {
		// 因为这里的Call一定是新开的，所以cancel不会取消其它请求
		if (call != null)
			call.cancel();
	}

	/**
	 * The callback runs on an OkHttp dispatcher thread, or the RequestBuilder's executor, not on
	 * the caller's thread; there is no retry here.
	 */
	@Override
	public void requestAsync(final Class<M> clazz, final InnerRequestCallback<M> callback) {
		Call call = newCall(callback);

		if (call == null)
			return;

		this.call = call;

		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				if (e != null && e instanceof SocketTimeoutException) {
					MJLogger.logMessage("OkRequestImpl", "网络连接超时 " + e.getMessage());
					callback.onFailure(new MJException(198, e));
				} else if (e != null && e instanceof UnknownHostException) {
					MJLogger.logMessage("OkRequestImpl", "未知的主机地址 " + e.getMessage());
					callback.onFailure(new MJException(197, e));
				} else {
					callback.onFailure(new MJException(199, e));
				}
			}

			@Override
			public void onResponse(Call call, Response response) {
				// Both 2xx and error statuses arrive here; handleResponse reports a non-2xx status
				// as 602.
				handleResponse(response, clazz, callback);
			}
		});
	}

	/**
	 * Blocks the calling thread until the response is handled and returns the model or null.
	 * onStart runs only once the call is built, so a 1006 failure comes without onStart.
	 */
	@Override
	@CheckResult
	public M requestSync(final Class<M> clazz, InnerRequestCallback<M> callback) {
		Call call = newCall(callback);

		if (call == null)
			return null;

		this.call = call;

		Response response = null;

		try {
			callback.onStart();
			response = call.execute();
			return handleResponse(response, clazz, callback);
		} catch (SocketTimeoutException e) {
			// The retry runs before onFailure; its answer is handled as the first one would be,
			// and the failure is reported only when the retry gets no answer either.
			response = retryRequest();
			if (response != null)
				return handleResponse(response, clazz, callback);
			callback.onFailure(new MJException(198, e));
		} catch (UnknownHostException e) {
			MJLogger.logException("OkRequestImpl", e);
			response = retryRequest();
			if (response != null)
				return handleResponse(response, clazz, callback);
			callback.onFailure(new MJException(197, e));
		} catch (IOException e) {
			callback.onFailure(new MJException(199, e));
		} catch (Throwable e) {
			callback.onFailure(new MJException(199, e));
		}

		// A response is still held here only when handleResponse threw something other than
		// IOException or MJException; closing it frees the connection.
		if (response != null) {
			response.close();
		}
		return null;
	}

	private class CacheInterceptor implements Interceptor {
		private int maxAge = 60;

		public CacheInterceptor(int maxAge) {
			super();
			this.maxAge = maxAge;
		}

		@Override
		public Response intercept(Chain chain) throws IOException {
			Response originalResponse = chain.proceed(chain.request());

			// 用 max-age 替换服务端返回的缓存头
			Response.Builder builder = originalResponse.newBuilder();
			builder.removeHeader("Pragma");
			builder.removeHeader("Cache-Control");
			// With cacheMaxAge 300 the response carries Cache-Control: max-age=300; a value of 0
			// gives max-age=0.
			builder.header("Cache-Control", "max-age=" + maxAge);
			return builder.build();
		}
	}
}
