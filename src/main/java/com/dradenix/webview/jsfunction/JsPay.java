/*
 * Passes page payment requests to MJPayManage and reports the results back to the page. startPay
 * decodes the request's pay_data and, according to its type, dispatches it for signing. The pay
 * manager answers through JsPayListener, which routes the answer to handlePayFailed or
 * handlePaySucceeded. Both build a result JSON for the static payListener, which must be set
 * before any result arrives. For vip payments they also log an event and send the member result to
 * the server. orderId and payType are filled at dispatch and echoed back when the result comes in.
 */
package com.dradenix.webview.jsfunction;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Base64;

import com.dradenix.account.data.event.OpenMemberSuccess;
import com.dradenix.bus.Bus;
import com.dradenix.encode.DESUtil;
import com.dradenix.http.msc.MoJiMemberResultRequest;
import com.dradenix.pay.MJJsPayListener;
import com.dradenix.pay.MJPayManage;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.entity.MJBaseRespRc;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.statistics.EventParams;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.webview.event.PayListener;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class JsPay {
	private MJPayManage payManager;
	public String payType;
	public String orderId;

	public static PayListener payListener;
	public String orderNo;
	public String payName;

	public JsPay(Activity pActivity) {
		WeakReference<JsPay> weakReference = new WeakReference<JsPay>(this);
		payManager = new MJPayManage(pActivity, new JsPayListener(weakReference));
	}

	/**
	 * Holds JsPay weakly so the pay manager does not keep it alive; results that arrive after it
	 * is collected are dropped. Type 1 routes to failure and 0 to success; other types are
	 * ignored.
	 */
	private static class JsPayListener extends MJJsPayListener {
		private WeakReference<JsPay> ownerRef;

		public JsPayListener(WeakReference<JsPay> weakReference) {
			this.ownerRef = weakReference;
		}

		@Override
		public void onJsPayCallback(int type, String currentStep, String errorCode, String errorMsg,
				int resetCode) {
			if (null != ownerRef && null != ownerRef.get()) {
				switch (type) {
				case 1:
					ownerRef.get().handlePayFailed(currentStep, errorCode, errorMsg, resetCode);
					break;
				case 0:
					ownerRef.get().handlePaySucceeded(currentStep, errorCode, errorMsg, resetCode);
					break;
				}
			}
		}
	}

	public void startPay(String json) {
		// 10 matches neither launch branch, so a request that fails before type is read dispatches
		// nothing.
		int type = 10;
		String payData = null;
		payName = "";
		try {
			JSONObject requestToken = new JSONObject(json);
			JSONObject dataJson = requestToken.optJSONObject("data");
			type = dataJson.optInt("type");
			payName = dataJson.optString("pay_name"); // 支付类型
			payData = dataJson.optString("pay_data"); // 支付数据
			orderNo = dataJson.optString("order"); // 订单号
			// 若订单号为空，则埋点统计上报
			if (TextUtils.isEmpty(orderNo)) {
				EventManager.getInstance().logEventWithParams(EVENT_TAG.VIP_ORDER_NO_ERROR, json);
			}
			// The decoding order is DES decrypt, then Base64 decode, then UTF-8 text.
			payData = DESUtil.decrypt(payData);
			byte[] decode = Base64.decode(payData, Base64.DEFAULT);
			payData = new String(decode, "UTF-8");
		} catch (Exception e) {
			MJLogger.logException("JsPay", e);
			// Any failure in parsing or decoding leaves payData null, which blocks both launch
			// branches below.
			payData = null;
		}

		if (1 == type && null != payData) {
			launchPayMode1(payData);
		} else if (0 == type && null != payData) {
			launchPayMode0(payData);
		}
	}

	/**
	 * 回调H5支付结果，vip支付时上报开通结果
	 *
	 * @param resultStatus 回调自定义支付状态
	 * @param memo 反馈信息描述
	 * @param result 支付接口返回
	 * @param resetCode 0：支付失败 1：支付成功
	 */
	private void handlePayFailed(String resultStatus, String memo, String result, int resetCode) {
		JSONObject orderJson = new JSONObject();
		try {
			JSONObject dataJson = new JSONObject();
			dataJson.put("status", resultStatus);
			dataJson.put("memo", memo);
			dataJson.put("result", result);
			orderJson.put("code", resetCode);
			orderJson.put("data", dataJson);
			orderJson.put("order_id", orderId);
			orderJson.put("paytype", payType);
			orderJson.put("clientcode", resultStatus);
			payListener.onPayResult(orderJson.toString());
			MJLogger.logInfo("JsPay", result + ":order_id:" + orderNo + "resultStatus:" + resultStatus);
			if (!TextUtils.isEmpty(payName) && "vip".equals(payName)) {
				EventManager.getInstance().logEventWithJson(
						EVENT_TAG.VIP_USER_PAY_BACK, "0",
						EventParams.getProperty(payName, resultStatus, orderNo));
				// retCode is 1 when resetCode is 1, -1 when resultStatus is 6001, and 0 otherwise;
				// for example, resetCode 0 with status 4000 reports 0.
				int retCode = resetCode == 1 ? 1 : (!TextUtils.isEmpty(resultStatus) && "6001".equals(resultStatus) ? -1 : 0);
				reportMemberResult(orderNo, String.valueOf(retCode), String.valueOf(System.currentTimeMillis()), "0");
			}
		} catch (JSONException e) {
			MJLogger.logException("JsPay", e);
		}
	}

	/**
	 * 上报是否支付成功并开通VIP
	 */
	private void handlePaySucceeded(String resultStatus, String memo, String result, int resetCode) {
		if (!TextUtils.isEmpty(resultStatus)) {
			// resultStatus must be an integer string here, because it is parsed and later reused
			// as the member result code plus one.
			int status = Integer.parseInt(resultStatus);
			JSONObject orderJson = new JSONObject();
			try {
				JSONObject dataJson = new JSONObject();
				dataJson.put("status", resultStatus);
				orderJson.put("code", resetCode);
				orderJson.put("order_id", orderId);
				orderJson.put("paytype", payType);
				orderJson.put("clientcode", resultStatus);
				orderJson.put("data", dataJson);
				payListener.onPayResult(orderJson.toString());
				if (!TextUtils.isEmpty(payName) && "vip".equals(payName)) {
					EventManager.getInstance().logEventWithJson(
							EVENT_TAG.VIP_USER_PAY_BACK, "0",
							EventParams.getProperty(payName, resultStatus, orderNo));
					// The reported code is status plus one, so a resultStatus of 0 becomes 1, the
					// only code that makes reportMemberResult mark the user as vip.
					reportMemberResult(orderNo, String.valueOf(status + 1),
							String.valueOf(System.currentTimeMillis()), "1");
				}
			} catch (JSONException e) {
				MJLogger.logException("JsPay", e);
			}
		}
	}

	private void launchPayMode1(String orderJson) {
		try {
			JSONObject json = new JSONObject(orderJson);
			orderId = json.optString("order_id");
			payType = json.optString("paytype");
			// The second argument selects the pay mode and matches the branch taken in startPay;
			// the order fields are stored before dispatch so the later callback can echo them.
			payManager.dispatchSign(orderJson, 1, false);
		} catch (Exception e) {
			MJLogger.logException("JsPay", e);
		}
	}

	private void launchPayMode0(String orderJson) {
		try {
			MJLogger.logDebug("pay_data", "pay data received");
			JSONObject json = new JSONObject(orderJson);
			orderId = json.optString("order_id");
			payType = json.optString("paytype");
			payManager.dispatchSign(orderJson, 0, false);
		} catch (JSONException e) {
			MJLogger.logException("JsPay", e);
		}
	}

	public void setPayListener(PayListener payListener) {
		this.payListener = payListener;
	}

	/**
	 * Logs the code as an event and posts it to the server. The vip flag is saved and
	 * OpenMemberSuccess is posted on the bus only when the request succeeds and the code is 1.
	 */
	private void reportMemberResult(String orderNo, final String code, String time, String channel) {
		EventManager.getInstance().logEventWithJson(EVENT_TAG.BUY_VIP, "h5", EventParams.getProperty(code));
		new MoJiMemberResultRequest(orderNo, code, time, channel, 0).execute(new MJBaseHttpCallback<MJBaseRespRc>() {
			@Override
			protected void onFailed(MJException e) {
				MJLogger.logException("JsPay", e);
			}

			@Override
			protected void onSuccess(MJBaseRespRc data) {
				MJLogger.logInfo("JsPay", data.toString());
				if ("1".equals(code)) {
					new ProcessPrefer().setVip(true);
					Bus.getInstance().post(new OpenMemberSuccess());
				}
			}
		});
	}
}
