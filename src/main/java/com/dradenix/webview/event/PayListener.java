package com.dradenix.webview.event;

/**
 * @类说明 支付完成接口
 */
public interface PayListener {

	/**
	 * 支付回调函数实现，返回responseJson
	 */
	void onPayResult(String responseJson);
}
