/*
 * Turns a URL into a configured request and runs it either asynchronously or synchronously,
 * leaving business logic to subclasses. The constructor builds RequestParams and then creates an
 * OkRequestImpl from the subclass's converter, method and certificate settings. enqueue and
 * execute first check the network and the INTERNET and ACCESS_NETWORK_STATE permissions, and
 * report code 1001 or 1002 to the callback instead of sending; 1000 means the checks passed.
 * Results flow through ResultCallbackInner, which feeds both the caller's MJBaseHttpCallback and
 * the request-level CommonCallbackListener from getListener().
 */
package com.dradenix.requestcore;

import android.Manifest;
import android.text.TextUtils;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dradenix.requestcore.converter.ResponseConverter;
import com.dradenix.requestcore.helper.GenericTypeHelper;
import com.dradenix.requestcore.method.MJMethod;
import com.dradenix.requestcore.method.POST_JSON;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.permission.EasyPermissions;

/**
 * 处理请求逻辑，不做业务逻辑处理
 */
abstract class BaseRequest<T, M> {

    // 请求所需的权限
    private static final String[] permissions = {
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE};
    private RequestParams params;
    private AbsRequest<T, M> request;

    BaseRequest(String url) {

        // An empty or null URL fails at once, before any params or request exist.
        if (TextUtils.isEmpty(url)) {
            throw new NullPointerException("request url can not be null, please check you request.");
        }

        params = createParams(url);

        // Runs inside the constructor, as does onCreateParams above, so createConverter,
        // getMethod, needCertCheck and getCertHost are called before any subclass field is
        // assigned; overrides must not read such fields.
        request = createRequest(createConverter(), getMethod(), params, new MJCertCheck(needCertCheck(), getCertHost()));

    }

    /**
     * 提供了请求参数处理的入口
     */
    protected void onCreateParams(RequestParams params) {
    }

    /**
     * 设置是否需要证书验证
     */
    protected boolean needCertCheck() {
        return false;
    }

    /**
     * 设置具体的证书
     */
    protected String getCertHost() {
        return null;
    }

    /**
     * 取消请求
     */
    public void cancel() {
        request.execute();
    }

    /**
     * 等同于null callback异步请求
     */
    public void execute() {
        enqueue(null);
    }

    /**
     * 异步请求
     */
    public void enqueue(MJBaseHttpCallback<M> callback) {
        // A failed pre-check never builds ResultCallbackInner, so request-level listeners see no
        // start or result; with a null callback the failure is silent.
        int statusCode = checkPermissions();
        if (isSuccessCode(statusCode))
            request.requestAsync(getResultClass(), createCallbackInner(callback));
        else if (callback != null)
            callback.onRequestFailure(new MJException(statusCode));
    }

    /**
     * 同步执行
     */
    @CheckResult(
            suggest = "please check result,it will be null when net error or other exception")
    @Nullable
    public M executeSync() {
        return execute(null);
    }

    /**
     * 同步执行
     *
     */
    @Nullable
    @CheckResult(
            suggest = "please check result,it will be null when net error or other exception")
    public M execute(MJBaseHttpCallback<M> callback) {
        return executeInternal(callback, false);
    }

    /**
     * 同步请求，失败时不回调callback而是抛出异常
     *
     * @throws MJException 请求失败时抛出此异常
     */
    @NonNull
    public M executeOrThrow() throws MJException {
        // Unlike execute, this path runs no network or permission check. The holder overrides
        // onRequestFailure, so the exception is stored at once instead of being posted to a
        // Looper, and it is readable as soon as requestSync returns.
        MJExceptionHolderCallback<M> holder = new MJExceptionHolderCallback<>();
        M m = request.requestSync(getResultClass(), createCallbackInner(holder));

        if (m != null)
            return m;

        // If requestSync returned null without reporting a failure, exception is still null, and
        // throwing it raises NullPointerException.
        throw holder.exception;
    }

    /**
     * 同步执行，skipNetCheck 为 true 时跳过网络与权限检查
     */
    @CheckResult(
            suggest = "please check result,it will be null when net error or other exception")
    @Nullable
    public M executeInternal(MJBaseHttpCallback<M> callback, boolean skipNetCheck) {

        int statusCode;

        if (skipNetCheck) {
            // 1000 is the code checkPermissions returns when both checks pass, so the request
            // proceeds unconditionally.
            statusCode = 1000;
        } else {
            statusCode = checkPermissions();
        }

        if (isSuccessCode(statusCode))
            return request.requestSync(getResultClass(), createCallbackInner(callback));
        else if (callback != null) {
            callback.onRequestFailure(new MJException(statusCode));
        }
        return null;
    }

    private boolean isSuccessCode(int statusCode) {
        return statusCode == 1000;
    }

    public RequestParams getParams() {
        return params;
    }

    /**
     * 由CallbackInner继续封装一层来调用回调的事件
     */
    private ResultCallbackInner createCallbackInner(MJBaseHttpCallback<M> callback) {
        // A new wrapper is built for each run, and getListener() is called again each time, so
        // MJBaseRequest gets a fresh reporting listener per run.
        return new ResultCallbackInner(callback, getListener());
    }

    protected CommonCallbackListener getListener() {
        return null;
    }

    private RequestParams createParams(String url) {
        RequestParams params = new RequestParams();
        params.setUrl(url);
        onCreateParams(params);
        return params;
    }

    abstract ResponseConverter<T, M> createConverter();

    @CheckResult
    private int checkPermissions() {
        if (!DeviceTool.isNetworkAvailable()) {
            // The network is tested first, so with no network and missing permissions the code is
            // 1001, not 1002.
            return 1001;
        }
        if (!EasyPermissions.hasPermissions(AppDelegate.getAppContext(), permissions)) {
            return 1002;
        }

        return 1000;
    }

    private Class<M> getResultClass() {
        // Called on each run; if GenericTypeHelper cannot resolve M for the runtime class, the run
        // fails before anything is sent.
        Class<M> resultClass = GenericTypeHelper.getTypeArgument(getClass());
        if (resultClass == null)
            throw new IllegalStateException("please indicate your return type for this request by MJBaseRequest");

        return resultClass;
    }

    protected MJMethod getMethod() {
        // Requests post JSON unless a subclass overrides this or method().
        return method();
    }

    /**
     * The form the request classes of http override.
     */
    protected MJMethod method() {
        // POST_JSON is the default; DownloadRequest replaces it by overriding getMethod instead.
        return new POST_JSON();
    }

    protected void putParam(String key, Object value) {
        params.addParam(key, value);
    }

    protected void addKeyValue(String key, Object value) {
        // Both this and putParam go through RequestParams.addParam, whereas MJBaseRequest.addParam
        // uses addCommonParam.
        putParam(key, value);
    }

    @Nullable
    public M executeSync(MJBaseHttpCallback<M> callback) {
        return execute(callback);
    }

    private AbsRequest<T, M> createRequest(ResponseConverter<T, M> converter, MJMethod method, RequestParams params, MJCertCheck certCheck) {
        // Every request, whatever its converter or method, is executed by OkRequestImpl.
        return new OkRequestImpl<T, M>(method, converter, params, certCheck);
    }

    public void setBuilder(RequestBuilder builder) {
        // May be called more than once; the builders accumulate in the request instead of
        // replacing each other.
        request.addBuilder(builder);
    }

    /**
     * 这个是一个请求级别的上面需要获取数据的监听。
     */
    interface CommonCallbackListener {
        void onSuccess();

        void onFailure(MJException exception);

        void onStart();
    }

    /**
     * 包装回调，同时通知请求级别的监听
     */
    private class ResultCallbackInner implements InnerRequestCallback<M> {
        private MJBaseHttpCallback<M> callback;
        private CommonCallbackListener listener;

        ResultCallbackInner(MJBaseHttpCallback<M> callback, CommonCallbackListener listener) {
            this.callback = callback;
            this.listener = listener;
        }

        @Override
        public void onSuccess(M data) {
            // The caller's callback is told before the listener, and onStart reaches only the
            // listener; either of them may be null.
            if (callback != null) {
                callback.onRequestDone(data);
            }
            if (listener != null) {
                listener.onSuccess();
            }
        }

        @Override
        public void onFailure(MJException exception) {
            if (callback != null) {
                callback.onRequestFailure(exception);
            }
            if (listener != null) {
                listener.onFailure(exception);
            }
        }

        @Override
        public void onStart() {
            if (listener != null) {
                listener.onStart();
            }
        }
    }


    /**
     * 用来保存请求失败的具体异常
     *
     * @param <M>
     */
    static class MJExceptionHolderCallback<M> extends MJBaseHttpCallback<M> {

        MJException exception;

        /**
         * Overrides the package-level failure entry, so the exception is recorded on the calling
         * thread and the Handler posting of MJBaseHttpCallback is bypassed; onFailed and onSuccess
         * stay empty because executeOrThrow reads the field and the return value.
         */
        @Override
        void onRequestFailure(MJException exception) {
            this.exception = exception;
        }

        @Override
        protected void onFailed(MJException exception) {
        }

        @Override
        protected void onSuccess(M m) {
        }
    }

    static class IgnoreResultCallback extends MJBaseHttpCallback {
        @Override
        protected void onSuccess(Object result) {}

        @Override
        protected void onFailed(MJException exception) {}
    }
}
