/*
 * Adapts payment results to a weakly held MJPayListener. Every callback first calls
 * APIManager.unregister with IAPIPay.class, then forwards the result only while the listener is
 * still reachable.
 */
package com.dradenix.pay.iapi;

import com.dradenix.api.APIManager;
import com.dradenix.pay.MJPayListener;
import com.dradenix.tool.log.MJLogger;

import java.lang.ref.WeakReference;

public class IAPIPayImpl implements IAPIPay {
	/**
	 * Held weakly, so once the listener is collected, results are dropped without notice. Success,
	 * failure and cancel calls append the stored goods id and order id.
	 */
	private WeakReference<MJPayListener> mListener;
	public String mOrderId;
	public String mGoodsId;

	public IAPIPayImpl(WeakReference<MJPayListener> listener, String goodsId, String orderId) {
		mListener = listener;
		mOrderId = orderId;
		mGoodsId = goodsId;
	}

	@Override
	public void onCancel(final int paytype,String source) {
		APIManager.unregister(IAPIPay.class);
		if (mListener != null && mListener.get() != null) {
			mListener.get().onCancel(paytype, source,mGoodsId, mOrderId);
		}
	}

	@Override
	public void onFailed(int paytype, String source) {
		APIManager.unregister(IAPIPay.class);
		if (mListener != null && mListener.get() != null) {
			mListener.get().onFailed(paytype, source, mGoodsId, mOrderId);
		}
	}

	@Override
	public void onJsPayCallback(int paytype, String channel, String product_id, String ext, int status_code) {
		// Forwards its own five arguments as received and adds neither stored id.
		APIManager.unregister(IAPIPay.class);
		if (mListener != null && mListener.get() != null) {
			mListener.get().onJsPayCallback(paytype, channel, product_id, ext, status_code);
		}
	}

	@Override
	public void onSuccess(int paytype,String amountInfo) {
		MJLogger.logInfo("IAPIPayImpl","onSuccess:1");
		APIManager.unregister(IAPIPay.class);
		if (mListener != null && mListener.get() != null) {
			MJLogger.logInfo("IAPIPayImpl","onSuccess:2");
			mListener.get().onSuccess(paytype, amountInfo,mGoodsId,mOrderId);
		}
	}

}
