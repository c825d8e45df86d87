/*
 * Drives a membership purchase screen, from the price list through payment to the result dialogs.
 * When the registered lifecycle reaches ON_CREATE it loads the price list and shows the cached
 * user. requestOrder stores the chosen price and creates a server order, and showPayDialog lets
 * the user pick a payment channel before startPay hands the order to MJPayManage with this
 * presenter as listener. The listener callbacks report the outcome to two server endpoints and,
 * after a confirmed success, reload the user profile. All results go back to the view through
 * MemberCallback.
 */
package com.dradenix.member.presenter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.account.data.UserInfo;
import com.dradenix.account.data.UserInfoSQLiteManager;
import com.dradenix.base.MJPresenter;
import com.dradenix.dialog.MJDialog;
import com.dradenix.dialog.control.MJDialogCustomControl;
import com.dradenix.dialog.control.MJDialogDefaultControl;
import com.dradenix.http.mall.MJPayReturnRequest;
import com.dradenix.http.msc.MoJiMemberOrderRequest;
import com.dradenix.http.msc.MoJiMemberPriceRequest;
import com.dradenix.http.msc.MoJiMemberResultRequest;
import com.dradenix.http.msc.entity.MemberCoupon;
import com.dradenix.http.msc.entity.MemberOrder;
import com.dradenix.http.msc.entity.MemberPrice;
import com.dradenix.http.ugc.account.GetInfoRequest;
import com.dradenix.http.ugc.bean.account.UserInfoEntity;
import com.dradenix.member.MemberPref;
import com.dradenix.member.MojiVipManage;
import com.dradenix.member.R;
import com.dradenix.member.helper.MemberCommonHelper;
import com.dradenix.pay.MJPayListener;
import com.dradenix.pay.MJPayManage;
import com.dradenix.preferences.AccountPrefer;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.requestcore.entity.MJBaseRespRc;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.statistics.EventParams;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.drawable.MJStateDrawable;
import com.dradenix.tool.log.MJLogger;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Implements MJPayListener so the MJPayManage built in startPay reports back here, and
 * LifecycleObserver so onActivityCreate runs once the presenter is added to a lifecycle.
 */
public class MemberOrderPresenter extends MJPresenter<MemberOrderPresenter.MemberCallback> implements MJPayListener, LifecycleObserver {
    public MemberOrderPresenter(MemberCallback callback) {
        super(callback);

    }
    /**
     * Set by requestOrder for any non-null price and read by showPriceSuccessDialog for the
     * duration text; while it is null, no success dialog is shown.
     */
    private MemberPrice.MemberPriceDetail selectedPrice = null;
    /**
     * The success and failed dialogs are kept in fields so MemberPayHandler can close them later;
     * each new dialog replaces the previous reference.
     */
    private MJDialog paySuccessDialog = null;
    private MJDialog payFailedDialog = null;
    // 0 = WeChat, 1 = Alipay
    private int payType = 0;
    /**
     * True from the moment the pay dialog opens until the confirm button is tapped. The dismiss
     * callback uses it to log a close event only when the dialog was closed without confirming.
     */
    private boolean payDialogOpen;

    /**
     * Holds the presenter through a WeakReference, so a pending delayed message does not keep the
     * presenter from being garbage collected.
     */
    private MemberPayHandler payHandler = new MemberPayHandler(new WeakReference<>(this));

    // Auto-dismisses the result dialogs: what 0 = success dialog, what 1 = failed dialog
    public static class MemberPayHandler extends Handler {
        private WeakReference<MemberOrderPresenter> presenterRef;

        public MemberPayHandler(WeakReference<MemberOrderPresenter> presenterRef) {
            this.presenterRef = presenterRef;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // The presenter may already have been collected by the time the 3-second message
            // arrives; in that case the message does nothing.
            if (presenterRef != null) {
                MemberOrderPresenter presenter = presenterRef.get();
                if (presenter != null) {
                    switch (msg.what) {
                        case 0:
                            // The user may already have closed the dialog with its close icon, so
                            // it is dismissed only if it is still showing.
                            if (presenter.paySuccessDialog != null && presenter.paySuccessDialog.isShowing()) {
                                presenter.paySuccessDialog.dismiss();
                            }
                            break;
                        case 1:
                            if (presenter.payFailedDialog != null && presenter.payFailedDialog.isShowing()) {
                                presenter.payFailedDialog.dismiss();
                            }
                            break;
                    }
                }
            }
        }
    }


    /**
     * Builds a non-cancelable dialog and overwrites the duration text only when a non-empty
     * duration is given; otherwise the text from the layout stays. It then schedules message 0 so
     * the dialog closes itself after 3000 ms.
     */
    private void showPaySuccessDialog(Activity activity, String duration) {
        MJDialogCustomControl.Builder builder = new MJDialogCustomControl.Builder(activity);

        View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_member_pay_success, null);
        builder.setCustomView(contentView);
        builder.setThemeRes(R.style.MJ_Dialog_Transparent);
        builder.setCancelable(false);
        final MJDialog dialog = builder.build();
        paySuccessDialog = dialog;
        TextView textView = (TextView) contentView.findViewById(R.id.tv_member_time);
        contentView.findViewById(R.id.iv_open_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        if (!TextUtils.isEmpty(duration)) {
            textView.setText(duration);
        }

        dialog.show();

        if (payHandler != null) {
            payHandler.sendEmptyMessageDelayed(0, 3000);
        }
    }

    /**
     * The status is "1", "0" or "-1" for success, failure or cancel, as passed by the listener
     * callbacks. Type 0 maps to out_type "0" and gk_goods_type "1", and any other type maps to "1"
     * and "0". For example, type 1 sends "1" to MJPayReturnRequest and "0" to
     * MoJiMemberResultRequest. MJPayReturnRequest runs without a callback, so its result is not
     * looked at.
     */
    private void reportPayResult(String trade_no, String out_trade_no, String status, int type) {
        String out_type = (type == 0) ? "0" : "1";
        new MJPayReturnRequest(trade_no, out_type, out_trade_no).execute();
        String gk_goods_type = (type == 0) ? "1" : "0";
        EventManager.getInstance().onEventWithProperty(EVENT_TAG.BUY_VIP, MojiVipManage.getCurrentTag(), EventParams.getProperty(status));
        new MoJiMemberResultRequest(out_trade_no, status, String.valueOf(System.currentTimeMillis()), gk_goods_type, MojiVipManage.getCurrentIndex())
                .execute(new MJBaseHttpCallback<MJBaseRespRc>() {
                    @Override
                    protected void onSuccess(MJBaseRespRc baseRespRc) {
                        // The member-changed flag is set and the profile reloaded only when the
                        // payment succeeded and the server accepted the result; a failed or
                        // cancelled payment just logs the response.
                        if ("1".equals(status)) {
                            MJLogger.info("MemberOrderPresenter", baseRespRc.toString());
                            new ProcessPrefer().setMemberChanged(true);
                            refreshUserInfo();
                        }
                    }

                    @Override
                    protected void onFailed(MJException e) {
                        // After a successful payment, a failed result request means the refreshed
                        // profile is never fetched, so the view gets the same failure signal that
                        // refreshUserInfo sends.
                        if ("1".equals(status)) {
                            callback.updateUserInfoFailed();
                        }
                        MJLogger.error("MemberOrderPresenter", "doMemberOrderConfirm", e);
                    }
                });
    }

    /**
     * Returns without any callback when no user is logged in. An empty user id or nickname falls
     * back to the mobile number. The chosen type (0 or 1) is passed to requestPaySign unchanged.
     */
    private void startPay(int type, final MemberOrder mOrderModule, final Activity activity) {
        UserInfo user = AccountProvider.getInstance().getUserInfo();
        if (user == null) {
            return;
        }
        String customerId = user.user_id;
        String nickName = user.nick;
        if (TextUtils.isEmpty(customerId)) {
            customerId = user.mobile;
        }
        if (TextUtils.isEmpty(nickName)) {
            nickName = user.mobile;
        }
        // pay_money is in cents: 1990 becomes 19.9 for the pay manager.
        new MJPayManage(activity, this).requestPaySign(mOrderModule.goods_name
                , mOrderModule.pay_money / 100, mOrderModule.order_no, mOrderModule.goods_id,
                type, customerId, nickName);
    }

    /**
     * Both the close icon and the retry button only dismiss the dialog. Message 1 is scheduled so
     * the dialog closes itself after 3000 ms if it is still open.
     */
    public void showPayFailedDialog(Activity activity) {
            MJDialogCustomControl.Builder builder = new MJDialogCustomControl.Builder(activity);

            View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_member_pay_failed, null);
            builder.setCustomView(contentView);
            builder.setThemeRes(R.style.MJ_Dialog_Transparent);
            builder.setCancelable(false);
            final MJDialog dialog = builder.build();
            payFailedDialog = dialog;
            TextView view = (TextView) contentView.findViewById(R.id.btn_open_again);
            contentView.findViewById(R.id.iv_open_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
            if (payHandler != null) {
                payHandler.sendEmptyMessageDelayed(1, 3000);
            }
    }

    /**
     * Depends on requestOrder having stored a price first, and uses that price's title as the
     * duration text.
     */
    public void showPriceSuccessDialog(Activity activity) {
        if (selectedPrice != null) {
            showPaySuccessDialog(activity, selectedPrice.title);
        }
    }

    /**
     * Builds the duration text from the coupon's cycle. Type 0 appends the day unit, type 1 the
     * month unit and type 2 the year unit; for example type 1 with value 3 gives "3个月". A null
     * coupon or any other type leaves the text empty, so the layout's default text is shown.
     */
    public void showCouponSuccessDialog(Activity activity, MemberCoupon.MemberCouponDetail celueInfo) {
        String str_chinese = "";
        if (celueInfo != null) {
            int useCycleValue = celueInfo.useCycleValue;
            if (celueInfo.useCycleType == 0) {
                str_chinese = useCycleValue + "天";
            } else if (celueInfo.useCycleType == 1) {
                str_chinese = useCycleValue + "个月";
            } else if (celueInfo.useCycleType == 2) {
                str_chinese = useCycleValue + "年";
            }
        }
        showPaySuccessDialog(activity, str_chinese);
    }


    /**
     * The price request is asynchronous and fills the view later, while the cached user info is
     * shown at once.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onActivityCreate() {
        loadMemberPrices();
        showLocalUserInfo();
    }

    /**
     * Reports the success first; this also triggers the profile refresh once the server accepts
     * the result.
     */
    @Override
    public void onSuccess(int type, String trad_no, String sign, String out_trade_no) {
        MJLogger.info("MemberOrderPresenter", "onSuccess:" + type);
        reportPayResult(trad_no, out_trade_no, "1", type);
        callback.showOpenSuccess();
    }

    @Override
    public void onFailed(int type, String trad_no, String sign, String out_trade_no) {
        reportPayResult(trad_no, out_trade_no, "0", type);
        callback.showOpenFailed();
    }

    @Override
    public void onJsPayCallback(int i, String s, String s1, String s2, int i1) {

    }

    /**
     * A cancel is reported with status "-1" but appears to the view the same way as a failure.
     */
    @Override
    public void onCancel(int type, String trad_no, String sign, String out_trade_no) {
        reportPayResult(trad_no, out_trade_no, "-1", type);
        callback.showOpenFailed();
    }

    /**
     * Fetches the profile for the stored SNS id, converts it and saves it to the local SQLite
     * store. It then shows it and sets the account preference flags. On failure the view is
     * notified and nothing is saved.
     */
    public void refreshUserInfo() {
        GetInfoRequest req = new GetInfoRequest(1, "", new ProcessPrefer().getSnsId());

        req.execute(new MJHttpCallback<UserInfoEntity>() {
            @Override
            protected void onSuccess(UserInfoEntity userInfoEntity) {
                UserInfo userInfo = MemberCommonHelper.getInstance().convertToUserInfo(userInfoEntity);
                UserInfoSQLiteManager.getInstance(AppDelegate.getAppContext()).saveUserInfo(userInfo);
                callback.showUserInfo(userInfo);
                AccountPrefer.getInstance().setUserInfoChanged(true);
                AccountPrefer.getInstance().setMemberInfoChanged(true);
                MJLogger.info("MemberOrderPresenter", userInfo.toString());
            }

            @Override
            protected void onFailed(MJException e) {
                callback.updateUserInfoFailed();
                MJLogger.error("MemberOrderPresenter", "updateUserInfo:", e);
            }
        });
    }

    /**
     * Implemented by the view. Every method except showUserInfo from showLocalUserInfo is called
     * from inside an asynchronous HTTP or payment callback.
     */
    public interface MemberCallback extends MJPresenter.ICallback {
        void  updateUserInfoFailed();
        void showUserInfo(UserInfo info);
        void  showOrder(MemberOrder order);
        void showOrderError(MJException e);
        void showOpenSuccess();
        void showOpenFailed();
        void showContent(List<MemberPrice.MemberPriceDetail> priceDetailList);
        void showErrorView(MJException e);
    }

    /**
     * A null price gets error code 601 without any request. Otherwise selectedPrice is stored
     * before the request, so it keeps the new price even if creating the order fails.
     */
    public void requestOrder(MemberPrice.MemberPriceDetail info, String moduleName) {
        if (info != null) {
            selectedPrice = info;
            new MoJiMemberOrderRequest(info.goods_id, moduleName, MojiVipManage.getCurrentIndex()).execute(new MJBaseHttpCallback<MemberOrder>() {
                @Override
                protected void onSuccess(MemberOrder memberOrder) {
                    callback.showOrder(memberOrder);
                }

                @Override
                protected void onFailed(MJException e) {
                    callback.showOrderError(e);
                }
            });
        } else {
            callback.showOrderError(new MJException(601));
        }
    }

    /**
     * Returns a new MemberPref bound to the application context on every call.
     */
    public MemberPref getMemberPref() {
        return new MemberPref(AppDelegate.getAppContext());
    }

    /**
     * A successful response with a null body is turned into error code 1003, so the view always
     * gets either content or an error view.
     */
    public void loadMemberPrices() {
        new MoJiMemberPriceRequest().execute(new MJBaseHttpCallback<MemberPrice>() {
            @Override
            protected void onSuccess(MemberPrice memberPrice) {
                if (memberPrice != null) {
                    callback.showContent(memberPrice.member_price_list);
                } else {
                    callback.showErrorView(new MJException(1003));
                }
            }

            @Override
            protected void onFailed(MJException e) {
                callback.showErrorView(e);
            }
        });
    }

    /**
     * When nothing is cached, the view is left unchanged.
     */
    public void showLocalUserInfo() {
        UserInfo userlocalInfo = AccountProvider.getInstance().getUserInfo();
        if (userlocalInfo != null) {
            callback.showUserInfo(userlocalInfo);
        }

    }

    /**
     * Resets payType to 0 and payDialogOpen to true each time, so every dialog starts with the
     * first channel selected in the field. The price label is the member_money string followed by
     * pay_money / 100.
     */
    public void showPayDialog(final MemberOrder order, final Activity activity) {
        payType = 0;
        payDialogOpen = true;
        MJDialogCustomControl.Builder builder = new MJDialogCustomControl.Builder(activity);
        View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_member_pay, null);
        TextView tvTitle = (TextView) contentView.findViewById(R.id.tv_order_title);
        TextView tvPrice = (TextView) contentView.findViewById(R.id.tv_order_price);
        ImageView ivClose = (ImageView) contentView.findViewById(R.id.iv_member_close);
        final ImageView ivWeChat = (ImageView) contentView.findViewById(R.id.iv_wx_pay);
        final ImageView ivAliPay = (ImageView) contentView.findViewById(R.id.iv_ali_pay);
        RelativeLayout layoutWeMo = (RelativeLayout) contentView.findViewById(R.id.rl_wx);
        RelativeLayout layoutAli = (RelativeLayout) contentView.findViewById(R.id.rl_ali);
        tvPrice.setText(AppDelegate.getAppContext().getString(R.string.member_money) + String.valueOf(order.pay_money / 100));
        tvTitle.setText(order.goods_name);
        final TextView tvConfirmPay = (TextView) contentView.findViewById(R.id.btn_order_pay);
        // The two rows switch payType and swap the selected and unselected icons, so the field and
        // the icons stay in step once a row is tapped.
        layoutWeMo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payType = 0;
                ivWeChat.setImageResource(R.drawable.member_pay_selected);
                ivAliPay.setImageResource(R.drawable.member_pay_unselected);
            }
        });
        layoutAli.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payType = 1;
                ivWeChat.setImageResource(R.drawable.member_pay_unselected);
                ivAliPay.setImageResource(R.drawable.member_pay_selected);
            }
        });
        tvConfirmPay.setBackgroundDrawable(new MJStateDrawable(R.drawable.member_order_open_btn));

        // Runs for every dismissal, whether from the close icon or from confirming; payDialogOpen
        // tells the two apart.
        builder.setOnDismissCallback(new MJDialogDefaultControl.OnDismissCallback() {
            @Override
            public void onDismiss(@NonNull MJDialog dialog) {
                MJLogger.info("MemberOrderPresenter","onDismiss");
                if (payDialogOpen) {
                    EventManager.getInstance().onEvent(EVENT_TAG.VIP_PAY_CLOSE_BUTTON_CLICK);
                }
            }
        });

        builder.setCustomView(contentView);
        builder.setThemeRes(R.style.MJ_Dialog_Transparent);
        builder.setCancelable(false);

        final MJDialog payDialog = builder.build();
        tvConfirmPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventManager.getInstance().onEvent(EVENT_TAG.VIP_PAY_CONFIRM_BUTTON_CLICK);

                // payType is only ever 0 or 1 here, set by the row handlers or the reset above;
                // any other value would start no payment but still close the dialog.
                switch (payType) {
                    case 0:
                        startPay(0, order, activity);
                        break;
                    case 1:
                        startPay(1, order, activity);
                        break;
                }
                // Cleared before dismiss so the dismiss callback treats this as a confirmation and
                // does not log the close event.
                payDialogOpen = false;
                payDialog.dismiss();
            }
        });
        // Leaves payDialogOpen true, so the dismiss callback logs the close-button event.
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (payDialog != null) {
                    payDialog.dismiss();
                }
            }
        });
        payDialog.show();
        EventManager.getInstance().onEvent(EVENT_TAG.VIP_ANDROID_PAY_LIST_SHOW);
    }
}
