/*
 * Declares the callbacks that receive a payment outcome. Each takes the pay type and order
 * details, and onJsPayCallback also takes a state flag.
 */
package com.dradenix.pay;

public interface MJPayListener {
    void onFailed(int payType, String orderId, String price, String productId);

    void onCancel(int payType, String orderId, String price, String productId);

    void onSuccess(int payType, String orderId, String price, String productId);

    /**
     * 给JS层用的，不要调用！
     *
     * @param state     1:成功 0:失败或取消
     */
    @Deprecated
    void onJsPayCallback(int payType, String orderId, String price, String productId, int state);
}
