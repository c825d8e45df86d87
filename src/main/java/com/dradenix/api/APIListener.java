/*
 * Callback for asynchronous API lookups: success delivers the API object, failure an integer error
 * code.
 */
package com.dradenix.api;

public interface APIListener<T> {
    void onSuccess(T api);
    void onError(int error);
}
