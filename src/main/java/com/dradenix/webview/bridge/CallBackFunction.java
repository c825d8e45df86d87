/*
 * The reply channel from native code to the page; onCallBack only forwards to callBack.
 */
package com.dradenix.webview.bridge;

/**
 * JS调用Native后,Native执行完操作使用CallBackFunction将结果回调到JS
 */
public interface CallBackFunction {
    void callBack(String data);

    /** The JS functions answer through this name. */
    default void onCallBack(String data) {
        callBack(data);
    }
}
