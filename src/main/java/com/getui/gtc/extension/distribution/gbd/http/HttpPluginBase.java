/*
 * Holds the settings and state of one HTTP request and its result as public fields, plus three
 * response hooks that do nothing until a subclass overrides them. Request settings (url, headers,
 * body or an input stream with its length, timeouts, caching, redirects, retries, keep-alive,
 * charset, target network) and the response bytes live on the same object, so one instance
 * describes a single exchange. The url constructor also seeds a form-encoded Content-Type header,
 * while the no-argument constructor leaves url null and headers empty.
 */
package com.getui.gtc.extension.distribution.gbd.http;

import android.net.Network;

import com.getui.gtc.extension.distribution.gbd.util.ErrorLogger;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * http客户端基类
 */
public abstract class HttpPluginBase {
    public static final String TAG = "HttpPlugin";

    /**
     * Charset name used to turn response bytes into text; DefaultHttpPlugin decodes its data with
     * it.
     */
    public static final String ENCODING = "utf-8";

    /**
     * 30 * 1000 gives 30000 and the read default 60 * 1000 gives 60000, so by default a read may
     * wait twice as long as a connect.
     */
    public static final int DEFAULT_CONNECT_TIMEOUT = 30 * 1000;
    public static final int DEFAULT_READ_TIMEOUT = 60 * 1000;

    public String url;
    public byte[] responseData;
    public boolean compressed;
    /**
     * Null means no specific Network is chosen for the request.
     */
    public Network network = null;
    public int connectTimeout = DEFAULT_CONNECT_TIMEOUT;
    public int readTimeout = DEFAULT_READ_TIMEOUT;
    public boolean followRedirects = true;
    public boolean retryOnFailure = true;
    /**
     * In this class markUsed and cancel only ever set used and cancelled to true, and nothing here
     * sets them back to false.
     */
    public boolean used = false;
    public boolean useCache = true;
    public boolean cancelled;

    /**
     * An alternative to body as the request content; its length is kept separately because an
     * InputStream does not report its total size.
     */
    public InputStream inputStream;
    public long inputStreamLength;
    public String body;
    public boolean keepAlive;
    public String charset;
    /**
     * Keys are unique, so a later put of "Content-Type" replaces the default added by the url
     * constructor.
     */
    public HashMap<String, String> headers = new HashMap<String, String>();
    public HttpCallback callback;

    private static void prepare() {

    }

    private static void finish() {

    }

    /**
     * 发生异常回调，子类实现
     */
    public void onException(Throwable throwable) {

    }

    /**
     * 状态错误回调，子类实现
     */
    public void onError(int statusCode) {

    }

    /**
     * 请求返回回调，子类实现
     *
     * @param responseHeaders 返回头
     * @param data            返回内容
     */
    public void onResponse(Map<String, List<String>> responseHeaders, byte[] data) {

    }

    /**
     * Logs the url at debug level before storing it, then adds the form-urlencoded Content-Type as
     * the default label for the request body.
     */
    public HttpPluginBase(String url) {
        ErrorLogger.debug(TAG, "http url:" + url);
        this.url = url;
        headers.put("Content-Type", "application/x-www-form-urlencoded");
    }

    /**
     * Leaves url null and adds no Content-Type header, so code using this constructor must set
     * both itself if it needs them.
     */
    public HttpPluginBase() {

    }

    private void setCallback(HttpCallback callback) {
        this.callback = callback;
    }

    private void setInputStream(InputStream inputStream, long inputStreamLength) {
        this.inputStream = inputStream;
        this.inputStreamLength = inputStreamLength;
    }

    private void setUrl(String url) {
        this.url = url;
    }

    private void addHeader(String key, String value) {
        headers.put(key, value);
    }

    private void setCompressed(boolean compressed) {
        this.compressed = compressed;
    }

    private void setResponseData(byte[] responseData) {
        this.responseData = responseData;
    }

    private boolean isCompressed() {
        return compressed;
    }

    private void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    private void setBody(String body) {
        this.body = body;
    }

    private void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }

    private boolean isKeepAlive() {
        return keepAlive;
    }

    private void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    private void setCharset(String charset) {
        this.charset = charset;
    }

    private void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    private boolean isUseCache() {
        return useCache;
    }

    private void setFollowRedirects(boolean followRedirects) {
        this.followRedirects = followRedirects;
    }

    private boolean isUsed() {
        return used;
    }

    private void markUsed() {
        used = true;
    }

    private void setRetryOnFailure(boolean retryOnFailure) {
        this.retryOnFailure = retryOnFailure;
    }

    private int getConnectTimeout() {
        return connectTimeout;
    }

    private int getReadTimeout() {
        return readTimeout;
    }

    private boolean isFollowRedirects() {
        return followRedirects;
    }

    private boolean isRetryOnFailure() {
        return retryOnFailure;
    }

    /**
     * Returns the live map rather than a copy, so changes made through it alter the request's
     * headers.
     */
    private HashMap<String, String> getHeaders() {
        return headers;
    }

    private boolean isCancelled() {
        return cancelled;
    }

    private void cancel() {
        this.cancelled = true;
    }

    private String getUrl() {
        return url;
    }

    private byte[] getResponseData() {
        return responseData;
    }

    private InputStream getInputStream() {
        return inputStream;
    }

    private long getInputStreamLength() {
        return inputStreamLength;
    }

    private String getBody() {
        return body;
    }

    private String getCharset() {
        return charset;
    }

    private HttpCallback getCallback() {
        return callback;
    }
}
