/*
 * Shows a bottom-anchored order sheet for buying the one skin passed in the "skininfo" intent
 * extra. initData fetches the current account's pending order for that skin, and the reply fills
 * orderNo, payState, balance and payMoney before updatePayViews switches between the phone-binding
 * prompt and the balance panel. Clicks route to payOrder, which either confirms a balance payment
 * over HTTP or hands the order number to MJPayManage for an external payment. Both the confirm
 * reply and the MJPayListener success callback end in onPaySuccess, which records the skin as
 * bought and finishes with RESULT_OK and a "skinID" extra, while cancelling sends a cancel request
 * and finishes with RESULT_CANCELED.
 */
package com.dradenix.skinshop;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.bus.Bus;
import com.dradenix.dialog.MJDialog;
import com.dradenix.dialog.control.MJDialogDefaultControl;
import com.dradenix.dialog.control.MJDialogLoadingControl;
import com.dradenix.dialog.type.ETypeAction;
import com.dradenix.http.skinstore.CancleSkinOrderRequest;
import com.dradenix.http.skinstore.ConfirmOrderRequest;
import com.dradenix.http.skinstore.GetOrderStateRequest;
import com.dradenix.http.skinstore.GetSKinOrderRequest;
import com.dradenix.http.skinstore.data.SkinOrderInfo;
import com.dradenix.imageview.RemoteImageView;
import com.dradenix.pay.MJPayListener;
import com.dradenix.pay.MJPayManage;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJException;
import com.dradenix.router.MJRouter;
import com.dradenix.router.Postcard;
import com.dradenix.skinshop.entiy.BusEvent;
import com.dradenix.skinshop.entiy.SkinPayedStateMgr;
import com.dradenix.skinshop.entiy.SkinSDInfo;
import com.dradenix.skinshop.preference.SkinShopPref;
import com.dradenix.skinshop.util.Util;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class SkinOrderBuyDialog extends SkinBaseFragmentActivity implements View.OnClickListener, MJPayListener {

	private static final String logTag = SkinOrderBuyDialog.class.getSimpleName();

	/**
	 * Shop order number taken from the fetch reply; it stays null until fetchSkinOrder succeeds,
	 * and both payOrder and cancelOrder send whatever it holds.
	 */
	private String orderNo;

	/**
	 * Copied from the reply's is_pay; updatePayViews gives 0 and 1 their own layouts and hides
	 * both panels for any other value.
	 */
	private int payState;

	/**
	 * Whole units shown to the user, derived from the server value by integer division by 100.
	 */
	private int balance;

	/**
	 * Price exactly as received in pay_money, sent unscaled in the pay URL.
	 */
	private int payMoney;

	private SkinSDInfo skinInfo;

	private TextView nameText;

	private TextView bindPhoneText;

	private TextView balanceText;

	private RemoteImageView iconImage;

	private Button closeButton;

	private Button buyButton;

	private Button cancelButton;

	private TextView priceText;

	private RelativeLayout getOrderLayout;

	private RelativeLayout rechargeSuccessLayout;

	private RelativeLayout progressLayout;

	private TextView payDescText;

	private Dialog loadingDialog;

	/**
	 * Recomputed in updatePayViews from the account's mobile number, so it stays false until an
	 * order fetch succeeds; while false, most clicks open the bind-phone dialog instead of paying.
	 */
	private boolean phoneBound = false;

	/**
	 * Built in initData with this activity as its listener, so external payment results arrive in
	 * onSuccess, onFailed and onCancel.
	 */
	private MJPayManage payManage;


	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void bindListeners() {
		// bindPhoneText is not registered here; updatePayViews attaches it only when no phone is
		// bound.
		closeButton.setOnClickListener(this);
		buyButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		iconImage.setOnClickListener(this);
	}

	/**
	 * 撤销订单
	 *
	 */
	private void cancelOrder(String skinId, String orderNo) {
		final SkinShopPref pref = SkinShopPref.getInstance();
		final String snsId = pref.getAccountId();
		// The reply's rc.c is the result code and rc.p the message; a non-zero code shows rc.p as
		// a toast, and a transport failure is ignored.
		new CancleSkinOrderRequest(skinId, orderNo, snsId).execute(new MJBaseHttpCallback<String>() {
			@Override
			protected void onSuccess(String response) {
				final SkinOrderInfo orderInfo = new SkinOrderInfo();
				try {
					JSONObject reqObject = new JSONObject(response);

					if (reqObject.has("rc")) {
						JSONObject object = reqObject.optJSONObject("rc");
						if (object != null) {
							orderInfo.reqCode = object.optInt("c");
							if (object.has("p")) {
								orderInfo.rcp = object.optString("p");
							}
						}
					}
				} catch (Exception e) {
					MJLogger.e(logTag, e);
				}
				try {
					// Nothing to do on success because the caller finishes the activity right
					// after sending this request.
					if (orderInfo.reqCode == 0) {// 取消成功
					} else {
						Toast.makeText(SkinOrderBuyDialog.this, orderInfo.rcp, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					MJLogger.e(logTag, e);
				}
			}

			@Override
			protected void onFailed(MJException e) {
			}
		});
	}

	@Override
	protected void initData() {
		// skinInfo must be read first, since bindSkinInfo and loadOrderInfo both dereference it;
		// bindSkinInfo also needs the views found in initView.
		skinInfo = getIntent().getParcelableExtra("skininfo");

		// Created before the order loads so that any later click reaching payOrder has a pay
		// manager.
		payManage = new MJPayManage(this, this);

		bindSkinInfo();

		loadOrderInfo();
	}

	private void confirmOrder(String url) {
		ConfirmOrderRequest request = new ConfirmOrderRequest(url);
		// A balance payment counts as done only when rc.c is 0 and order_status is 1; any other
		// reply just shows rc.p if it is non-empty, and a transport failure is ignored.
		request.execute(new MJBaseHttpCallback<String>() {
			@Override
			protected void onSuccess(String response) {
				SkinOrderInfo orderInfo = null;
				try {
					orderInfo = new SkinOrderInfo();
					JSONObject reqObject = new JSONObject(response);
					if (reqObject.has("order_status")) {
						orderInfo.state = reqObject.optInt("order_status");// 1:支付成功
					}
					if (reqObject.has("rc")) {
						JSONObject object = reqObject.optJSONObject("rc");
						orderInfo.reqCode = object.optInt("c");
						if (object.has("p")) {
							orderInfo.rcp = object.optString("p");
						}
					}
				} catch (JSONException e) {
					MJLogger.e(logTag, e);
				}

				if (orderInfo == null) {
					return;
				}

				if ((orderInfo.reqCode == 0) && (orderInfo.state == 1)) {
					onPaySuccess();

				} else if (!TextUtils.isEmpty(orderInfo.rcp)) {
					Toast.makeText(SkinOrderBuyDialog.this, orderInfo.rcp, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			protected void onFailed(MJException e) {
			}
		});

	}

	@Override
	protected void initView() {
		closeButton = (Button) findViewById(R.id.skin_close);
		nameText = (TextView) findViewById(R.id.skin_order_name);
		priceText = (TextView) this.findViewById(R.id.skin_order_price_text);
		iconImage = (RemoteImageView) findViewById(R.id.skin_order_img);
		getOrderLayout = (RelativeLayout) findViewById(R.id.skin_order_getorder);
		bindPhoneText = (TextView) findViewById(R.id.skin_order_binding_phone);
		rechargeSuccessLayout = (RelativeLayout) findViewById(R.id.skin_order_rechargesuccess);
		balanceText = (TextView) findViewById(R.id.skin_order_balance);
		payDescText = (TextView) findViewById(R.id.skin_pay_des);
		buyButton = (Button) findViewById(R.id.skin_order_buy);
		cancelButton = (Button) findViewById(R.id.skin_order_cancle);

		String tips = getResources().getString(R.string.skin_order_verify_byphone_tips);
		SpannableString spString = new SpannableString(tips);
		// The three spans cover character indices 3 up to but not including 9, so the tips string
		// must be at least 9 characters long or setSpan throws.
		spString.setSpan(new UnderlineSpan(), 3, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spString.setSpan(new ForegroundColorSpan(DeviceTool.getColorById(R.color.skin_order_bind_phone)), 3, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spString.setSpan(new StyleSpan(Typeface.BOLD), 3, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		bindPhoneText.setText(spString);

		// Shown while the order is loading; fetchSkinOrder hides it only on a zero result code.
		progressLayout = (RelativeLayout) findViewById(R.id.skin_progress_buy);
		progressLayout.setVisibility(View.VISIBLE);
	}

	@Override
	protected void setContentLayout() {
		Window window = getWindow();
		super.setContentView(R.layout.skin_order_popupwindow);

		// Full width, content height and bottom gravity make the activity sit at the bottom of the
		// screen like a sheet.
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.gravity = Gravity.BOTTOM;
	}

	@Override
	public void onCancel(int requestId, String orderNo, String message, String orderInfo) {
		// An abandoned external payment closes the sheet without setting a result.
		finish();
	}

	@Override
	public void onClick(View v) {
		// The action depends on the button's current text as well as which button was pressed,
		// because updatePayViews relabels the buttons; texts it never sets come from the layout.
		final String buyText = buyButton.getText().toString().trim();
		String cancelText = cancelButton.getText().toString().trim();
		// Throttles taps: a click arriving before the interval has passed is dropped before any
		// branch runs.
		if (!Util.isClickIntervalPassed()) {
			return;
		}
		if (v.equals(closeButton)) {
			finish();
		}

		// 若已经手机绑定
		if (v.equals(buyButton) && (buyText.equals(getResources().getString(R.string.skin_order_buy))) && phoneBound) {
			// Balance payment (type 0) goes ahead only while the balance panel is shown, i.e.
			// payState was 0 or 1 with a non-zero balance.
			if (rechargeSuccessLayout.getVisibility() == View.VISIBLE) {
				payOrder(0);
			}
		} else if (v.equals(buyButton) && buyText.equals(getResources().getString(R.string.skin_order_buy_ali)) && phoneBound) {
			payOrder(2);
		} else if (v.equals(cancelButton) && cancelText.equals(getResources().getString(R.string.skin_order_buy_wx)) && phoneBound) {
			// Only this path shows the loading dialog; onPause dismisses it when the external
			// payment screen takes over.
			showLoading();
			payOrder(1);
		} else if (v.equals(cancelButton) && cancelText.equals(getResources().getString(R.string.cancel))) {
			// Cancel does not require a bound phone; the request is sent and the activity finishes
			// without waiting for the reply.
			cancelOrder(skinInfo.getId(), orderNo);
			// 取消支付时返回数据给皮肤列表
			final Intent intent = new Intent();
			intent.putExtra("skinID", skinInfo.getId());
			setResult(Activity.RESULT_CANCELED, intent);
			finish();
		} else if (v.equals(bindPhoneText)) {
			final Postcard postcard = MJRouter.getInstance().build("login/bindMobile");
			postcard.withInt("fromwhere", 4);
			postcard.withString("snsID",SkinShopPref.getInstance().getAccountId());
			// Opens the bind-mobile route with request code 7, passing the account id and a source
			// value of 4.
			postcard.start(this,7);
		} else if (!phoneBound) {
			showBindPhoneDialog(R.string.skin_order_binding_phone_btn);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onFailed(int requestId, String orderNo, String message, String orderInfo) {
		// A failed external payment closes the sheet without setting a result.
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// The isFinishing check skips the dismiss when the activity is closing anyway.
		if (loadingDialog != null && !isFinishing()) {
			loadingDialog.dismiss();
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onSuccess(int requestId, String orderNo, String message, String orderInfo) {
		// this.orderNo is the shop order and the orderNo parameter is the payment-side number,
		// passed as the pay argument; the state query runs with no callback, and success handling
		// follows at once.
		queryOrderState(skinInfo.getId(), this.orderNo, orderNo);
		onPaySuccess();
	}

	/**
	 * Query the order status after payment is completed.
	 */
	private void queryOrderState(String skinId, String orderNo, String pay) {
		final SkinShopPref pref = SkinShopPref.getInstance();
		final String snsId = pref.getAccountId();
		new GetOrderStateRequest(skinId, orderNo, pay, snsId).execute(null);
	}

	private void payOrder(int payType) {
		final SkinShopPref pref = SkinShopPref.getInstance();
		final String snsId = pref.getAccountId();

		// The URL is built for every pay type but only type 0 uses it; Util.buildSignedParams adds
		// a signature over the skin id, order number, pay type, price and account id.
		String payUrl = "/pay_order?snsId=" + snsId + "&skinId=" + skinInfo.getId()
				+ "&orderNo=" + orderNo + "&payType=" + payType
				+ "&payMoney=" + payMoney + Util.buildSignedParams(skinInfo.getId(), orderNo, payType + "", payMoney + "", "sign_key@shop.example", snsId)
				+ "&platform=android&language=CN&version=" + pref.getSkinVersion()
				+ "&userId=" + SkinShopPref.getInstance().getAccountId();

		if (DeviceTool.isConnected()) {
			// Type 0 confirms payment from the balance over HTTP, while types 1 and 2 go to
			// MJPayManage as modes 0 and 1; offline, only a toast is shown.
			if (payType == 0) {
				confirmOrder(payUrl);
			} else if (payType == 1) {
				payManage.requestSkinPay(orderNo, 0);
			} else if (payType == 2) {
				payManage.requestSkinPay(orderNo, 1);
			}
		} else {
			Toast.makeText(SkinOrderBuyDialog.this, R.string.network_exception, Toast.LENGTH_SHORT).show();
		}
	}

	private void fetchSkinOrder(String skinId) {
		final SkinShopPref pref = SkinShopPref.getInstance();
		final String snsId = pref.getAccountId();
		// Result codes: 0 fills the order state and shows the panels, 2 means the skin is already
		// bought, and any other code closes the sheet after showing rc.p, but only when rc.p is
		// non-null; a transport failure leaves the progress view showing.
		new GetSKinOrderRequest(snsId, skinId).execute(new MJBaseHttpCallback<String>() {
			@Override
			protected void onSuccess(String response) {
				SkinOrderInfo orderInfo = null;
				try {
					orderInfo = new SkinOrderInfo();
					JSONObject reqObject = new JSONObject(response);
					if (reqObject.has("rc")) {
						JSONObject object = reqObject.optJSONObject("rc");
						orderInfo.reqCode = object.optInt("c");
						if (object.has("p")) {
							orderInfo.rcp = object.optString("p");
						}
					}
					if (reqObject.has("order_no")) {
						orderInfo.exorderno = reqObject.optString("order_no");
					}
					if (reqObject.has("is_pay")) {
						orderInfo.isPay = reqObject.optInt("is_pay");
					}
					if (reqObject.has("is_bindmobile")) {
						orderInfo.isBindMobile = reqObject.optInt("is_bindmobile");
					}if (reqObject.has("pay_money")) {
						orderInfo.payMoney = reqObject.optInt("pay_money");// 价格
					}if (reqObject.has("banlance")) {
						orderInfo.banlance = reqObject.optInt("banlance");// 余额
					}
				} catch (JSONException e) {
					MJLogger.e(logTag, e);
				}
				if (orderInfo == null) {
					Toast.makeText(SkinOrderBuyDialog.this, R.string.skin_order_fail, Toast.LENGTH_SHORT).show();
					finish();
				} else if (orderInfo.reqCode == 0) {
					payState = orderInfo.isPay;
					orderNo = orderInfo.exorderno;
					// For example, a banlance of 1250 becomes 12, and 99 becomes 0, which hides
					// the panel when payState is 1.
					balance = orderInfo.banlance / 100;
					payMoney = orderInfo.payMoney;
					progressLayout.setVisibility(View.GONE);
					updatePayViews();
				} else if (orderInfo.reqCode == 2) {// 证明已经在购买了，然后通知列表页面修改
					String eventName = BusEvent.SKIN_YET_BUY_EVENT.name();
					// Tells listeners on the bus that this skin is already purchased, using the
					// event name as both name and payload.
					Bus.getInstance().postNamed(eventName, eventName);
					if (orderInfo.rcp != null) {
						Toast.makeText(SkinOrderBuyDialog.this, orderInfo.rcp, Toast.LENGTH_SHORT).show();
					}
					finish();
				} else if (orderInfo.rcp != null) {
					Toast.makeText(SkinOrderBuyDialog.this, orderInfo.rcp, Toast.LENGTH_SHORT).show();
					finish();
				}
			}

			@Override
			protected void onFailed(MJException e) {
			}
		});
	}

	private void loadOrderInfo() {
		SkinShopPref pref = SkinShopPref.getInstance();
		pref.getAccountId();
		// The order lookup is keyed by skin id and, inside fetchSkinOrder, the account id from
		// SkinShopPref.
		fetchSkinOrder(skinInfo.getId());
	}

	private void onPaySuccess() {
		try {
			MJLogger.info(logTag, "pay success back");
			// 在皮肤皮肤星球注册支付状态管里器
			if (!SkinPayedStateMgr.getInstance().isPayedSkin(skinInfo.getId())) {
				MJLogger.info(logTag, "pay success back" + skinInfo.getId());
				SkinPayedStateMgr.getInstance().addPayedSkin(skinInfo.getId());
				// 设置购买成功个数+1
				int number = SkinShopPref.getInstance().getBuyNumber();
				SkinShopPref.getInstance().setBuyNumber(number + 1);
			}
			Toast.makeText(SkinOrderBuyDialog.this, "购买成功", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent();
			intent.putExtra("skinID", skinInfo.getId());
			setResult(Activity.RESULT_OK, intent);
			finish();
		} catch (Exception e) {
			MJLogger.e(logTag, e);
		}
	}

	private void updatePayViews() {
		// The buttons are made clickable once order data exists.
		buyButton.setClickable(true);
		cancelButton.setClickable(true);
		phoneBound = !Util.isNullOrEmpty(AccountProvider.getInstance().getMobile());
		if (phoneBound) {
			// Unpaid order: show the balance panel, hide the binding prompt and relabel the
			// buttons as balance-buy and cancel.
			if (payState == 0) {
				rechargeSuccessLayout.setVisibility(View.VISIBLE);
				getOrderLayout.setVisibility(View.GONE);
				payDescText.setVisibility(View.GONE);
				balanceText.setText(balance + DeviceTool.getStringById(R.string.pay_mo_bi));
				buyButton.setText(R.string.skin_order_buy);
				cancelButton.setText(R.string.cancel);
			} else if ((payState == 1) && (Integer.valueOf(balance)) != 0) {
				rechargeSuccessLayout.setVisibility(View.VISIBLE);
				getOrderLayout.setVisibility(View.GONE);
				payDescText.setVisibility(View.VISIBLE);
				balanceText.setText(balance + DeviceTool.getStringById(R.string.pay_mo_bi));
			} else {
				rechargeSuccessLayout.setVisibility(View.GONE);
				getOrderLayout.setVisibility(View.GONE);
				// 购买时若已绑定，则隐藏绑定手机提示
			}
		} else {
			rechargeSuccessLayout.setVisibility(View.GONE);
			getOrderLayout.setVisibility(View.VISIBLE);
			// Without a bound phone the prompt is the only route to binding, so its text becomes
			// clickable here.
			bindPhoneText.setOnClickListener(this);
		}
	}

	private void bindSkinInfo() {
		String skinUrl = skinInfo.getSkinIconAddress();
		// The default skin is recognised by its display name matching the skin_default string and
		// is loaded via the "SKIN_DEFAULT" key instead of its icon address.
		if ((DeviceTool.getStringById(R.string.skin_default)).equals(skinInfo.getName())) {
			iconImage.setUrl("SKIN_DEFAULT");
		} else {
			iconImage.setUrl(skinUrl);
		}
		iconImage.loadImage();
		iconImage.setBorder(true);
		iconImage.setIsloadAnnimation(true);
		iconImage.setNeedCache(true);
		iconImage.setBkgFrameResID(R.drawable.skin_icon_bg);
		nameText.setText(skinInfo.getName());
		priceText.setText(String.valueOf(skinInfo.getPrice()));

	}

	/**
	 * The positive button opens the same bind-mobile route as tapping the prompt text; the
	 * negative button has no callback.
	 */
	private void showBindPhoneDialog(int messageRes) {
			MJDialogDefaultControl.Builder builder = new MJDialogDefaultControl.Builder(this);
			builder.setTitleRes(R.string.point_info);
			builder.setMessageRes(messageRes);
			builder.setPositiveTextRes(R.string.ok);
			builder.setNegativeTextRes(R.string.cancel);
			builder.setPositiveCallback(new MJDialogDefaultControl.SingleButtonCallback() {
				@Override
				public void onClick(@NonNull MJDialog dialog, @NonNull ETypeAction which) {
					final Postcard postcard = MJRouter.getInstance().build("login/bindMobile");
					postcard.withInt("fromwhere", 4);
					postcard.withString("snsID",SkinShopPref.getInstance().getAccountId());
					postcard.start(SkinOrderBuyDialog.this,7);
				}
			});
			builder.show();
	}

	private void showLoading() {
		// Built on the first call and re-shown on later calls, so at most one loading dialog
		// exists per activity.
		if (loadingDialog == null) {
			MJDialogLoadingControl.Builder builder = new MJDialogLoadingControl.Builder(this);
			builder.setLoadingMessage("");
			loadingDialog = builder.show();
		} else {
			loadingDialog.show();
		}
	}
		@Override
		public void onJsPayCallback(int i, String s, String s1, String s2, int i1) {

	}
}
