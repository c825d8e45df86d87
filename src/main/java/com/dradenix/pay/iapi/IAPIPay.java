package com.dradenix.pay.iapi;

import com.dradenix.api.IAPI;

/**
 * Each callback reports one payment outcome, identified by the int payment type.
 */
public interface IAPIPay extends IAPI {

	/**
	 * 支付成功回调(不一定成功，需要查询后台)
	 *
	 * @param paytype
	 */
	public void onSuccess(int paytype,String amountInfo);

	/**
	 * 支付失败回调
	 *
	 * @param paytype
	 */
	public void onFailed(int paytype, String source);

	/**
	 * 用户取消支付
	 *
	 * @param paytype
	 */
	public void onCancel(int paytype,String source);

	/**
	 * js 支付
	 *
	 * @param paytype
	 */
	public void onJsPayCallback(int paytype, String uri, String data, String custom_param, int app_index);
}
