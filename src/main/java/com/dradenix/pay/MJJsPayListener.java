/*
 * Implements the three result callbacks of MJPayListener as empty methods, so a subclass only has
 * to supply onJsPayCallback.
 */
package com.dradenix.pay;

/**
 * 只用来给JS层支付结果回调，获取数据后直接回调JS
 */

public abstract class MJJsPayListener implements MJPayListener {
    @Override
    public void onFailed(int payType, String orderId, String price, String productId) {

    }

    @Override
    public void onCancel(int payType, String orderId, String price, String productId) {

    }

    @Override
    public void onSuccess(int payType, String orderId, String price, String productId) {

    }
}
