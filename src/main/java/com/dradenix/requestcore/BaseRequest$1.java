package com.dradenix.requestcore;

/**
 * Callback that ignores both success and failure.
 */
class BaseRequest$1 extends MJBaseHttpCallback {
    @Override
    protected void onSuccess(Object paramObject) {}

    @Override
    protected void onFailed(MJException paramMJException) {}
}
