/*
 * Receives the start, success and failure events of one request run.
 */
package com.dradenix.requestcore;

interface InnerRequestCallback<M> {
    void onSuccess(M m);

    void onFailure(MJException exception);

    void onStart();
}
