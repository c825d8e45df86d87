/*
 * Drives a postcard payment in three steps that a caller chains through OrderPayPresenterCallback.
 * showPayTypeDialog reports the chosen pay type through selectedPayType. createOrder sends a
 * CreateOrderRequest and hands the returned order info to createOrderSuccess. startPay then passes
 * that info's order number, id and signature to MJPayManage. The presenter registers itself as the
 * MJPayListener, so payment outcomes come back through its own onSuccess, onFailed and onCancel
 * and are forwarded to the same callback, which is set once in the constructor.
 */
package com.dradenix.postcard.presenter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dradenix.base.MJPresenter;
import com.dradenix.dialog.MJDialog;
import com.dradenix.dialog.control.MJDialogCustomControl;
import com.dradenix.dialog.control.MJDialogDefaultControl;
import com.dradenix.http.postcard.CreateOrderRequest;
import com.dradenix.http.postcard.entity.PosterCardOrderInfoResult;
import com.dradenix.pay.MJPayListener;
import com.dradenix.pay.MJPayManage;
import com.dradenix.postcard.R;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.requestcore.entity.IResult;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;

public class OrderPayPresenter extends MJPresenter implements MJPayListener {

    private OrderPayPresenterCallback callback;

    public OrderPayPresenter(OrderPayPresenterCallback callback) {
        super(callback);
        this.callback = callback;
    }

    /**
     * 创建订单
     */
    public void createOrder(CreateOrderRequest.CreateOrderParam createOrderParam) {
        // Captured before the request is enqueued so that the asynchronous success handler reports
        // the pay type this order was created with, next to the param's order_fee.
        final int payType = createOrderParam.pay_type;
        CreateOrderRequest createOrderRequest = new CreateOrderRequest(createOrderParam);
        createOrderRequest.enqueue(new MJHttpCallback<PosterCardOrderInfoResult>() {
            @Override
            protected void onResultFailure(IResult result) {
                callback.createOrderShowFailTip(result.getDesc());
            }

            @Override
            protected void onFailed(MJException e) {
                callback.createOrderFailed(e.getMessage());
            }

            @Override
            protected void onSuccess(PosterCardOrderInfoResult result) {
                // A delivered response still counts as failure unless it is non-null, OK() and
                // carries postcard_order_info; a null result yields createOrderFailed(null),
                // otherwise the result's description is passed, so createOrderSuccess only ever
                // sees a non-null info.
                if (result == null || !result.OK() || result.postcard_order_info == null) {
                    callback.createOrderFailed(result == null ? null : result.getDesc());
                } else {
                    callback.createOrderSuccess(result.postcard_order_info, payType, createOrderParam.order_fee);
                }
            }
        });
    }

    /**
     * 开始支付
     */
    public void startPay(Activity activity, @NonNull PosterCardOrderInfoResult.PosterCardOrderInfo result, int payType) {
        // A new MJPayManage is built on every call with this presenter as its listener;
        // postcard_id becomes a string by concatenation, so 1024 is passed as "1024".
        MJPayManage payManage = new MJPayManage(activity, this);
        payManage.payWithOrder(result.order_no, result.postcard_id + "", result.pay_sign, payType);
    }

    @Override
    public void onSuccess(int type, String status, String result, String message) {
        callback.payMoneySuccess();
    }

    @Override
    public void onFailed(int type, String status, String result, String message) {
        callback.payMoneyFailed();
    }

    /**
     * Cancelling is reported exactly like failing, so the callback cannot tell the two apart.
     */
    @Override
    public void onCancel(int type, String status, String result, String message) {
        callback.payMoneyFailed();
    }

    /**
     * JS pay callbacks are ignored; nothing from this path reaches the callback.
     */
    @Override
    public void onJsPayCallback(int type, String status, String result, String message, int i) {

    }

    /**
     * 显示支付方式的dialogDailog
     */
    public void showPayTypeDialog(Activity activity, int payType) {
        MJDialogCustomControl.Builder builder = new MJDialogCustomControl.Builder(activity);
        View customView = LayoutInflater.from(activity).inflate(R.layout.mjpostcard_dialog_select_pay_type, null);
        final ImageView ivColose = customView.findViewById(R.id.iv_close);
        final ImageView ivWx = customView.findViewById(R.id.iv_wx_pay);
        final ImageView ivAli = customView.findViewById(R.id.iv_ali_pay);
        RelativeLayout rlWx = customView.findViewById(R.id.rl_wx);
        RelativeLayout rlAli = customView.findViewById(R.id.rl_ali);
        final TextView tvPay = customView.findViewById(R.id.btn_order_pay);
        // payType 0 marks the ivWx icon as selected; any other value marks the rlAli row instead.
        if (payType == 0) {
            ivWx.setSelected(true);
            rlAli.setSelected(false);
        } else {
            ivWx.setSelected(false);
            rlAli.setSelected(true);
        }
        // The two rows act as a single choice: tapping one selects its icon, clears the other, and
        // logs the choice as "1" or "2".
        rlWx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ivWx.setSelected(true);
                ivAli.setSelected(false);
                EventManager.getInstance().onEventWithValue(EVENT_TAG.NEWLIVEVIEW_POSTCARD_PAY_CHOICE, "1");
            }
        });
        rlAli.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ivWx.setSelected(false);
                ivAli.setSelected(true);
                EventManager.getInstance().onEventWithValue(EVENT_TAG.NEWLIVEVIEW_POSTCARD_PAY_CHOICE, "2");
            }
        });
        builder.setOnDismissCallback(new MJDialogDefaultControl.OnDismissCallback() {
            @Override
            public void onDismiss(@NonNull MJDialog mjDialog) {
            }
        });
        builder.setCustomView(customView);
        builder.setThemeRes(R.style.MJ_Dialog_Transparent);
        builder.setShowBackground(false);
        // The dialog is built before the pay and close listeners are attached because both need
        // this reference to dismiss it.
        final MJDialog dialog = builder.build();
        tvPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The pay type is read from the ivWx icon state at tap time, 0 when it is selected
                // and otherwise 1, so it reflects the last row tapped rather than the payType the
                // dialog was opened with.
                int payType = 0;
                if (!ivWx.isSelected()) {
                    payType = 1;
                }
                callback.selectedPayType(payType);
                dialog.dismiss();
                EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_POSTCARD_PAY_CLICK);
            }
        });
        ivColose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * Implemented by the view side; createOrder, startPay and showPayTypeDialog report their
     * results through these methods.
     */
    public interface OrderPayPresenterCallback extends MJPresenter.ICallback {

        void createOrderSuccess(@NonNull PosterCardOrderInfoResult.PosterCardOrderInfo result, int payType, long orderFee);

        void createOrderShowFailTip(String msg);

        void createOrderFailed(String desc);

        void selectedPayType(int payType);

        void payMoneySuccess();

        void payMoneyFailed();
    }
}
