/*
 * Base for the request engines that BaseRequest drives: it holds one RequestBuilder and declares
 * the async, sync and execute entry points.
 */
package com.dradenix.requestcore;

import androidx.annotation.CheckResult;

abstract class AbsRequest<T, M> {
    private RequestBuilder builder;

    protected RequestBuilder getBuilder() {
        return builder;
    }

    /**
     * The first builder is kept, and each later one is merged into it.
     */
    void addBuilder(RequestBuilder b) {
        if (builder == null)
            builder = b;
        else {
            builder.merge(b);
        }
    }

    abstract void execute();

    abstract void requestAsync(Class<M> resultClass, InnerRequestCallback<M> callback);

    @CheckResult
    abstract M requestSync(Class<M> resultClass, InnerRequestCallback<M> callback);
}
