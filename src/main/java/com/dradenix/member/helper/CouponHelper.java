/*
 * Runs redeem-code redemption for one activity: startUseCoupon stores the activity, code and tab
 * listener, then checks login, and a logged-out user gets a login prompt whose listener resumes
 * the flow through onLoginStateChanged. Once logged in, the code is inquired through
 * MemberExCodePresenter, which calls back into this class. getCouponDetailSuccess then either
 * redeems at once or shows the not-member dialog, and a successful redemption ends in a dialog
 * that opens MemberMainActivity. Each dialog here first dismisses the one held in the shared
 * static MJActivityStack.currentDialog, then stores itself there and clears it on dismiss, so only
 * one dialog is tracked at a time. extractCouponCode is a standalone text helper that shares no
 * state with the flow.
 */
package com.dradenix.member.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.base.MJActivityStack;
import com.dradenix.dialog.MJDialog;
import com.dradenix.dialog.control.MJDialogDefaultControl;
import com.dradenix.dialog.type.ETypeAction;
import com.dradenix.http.msc.entity.MemberCoupon;
import com.dradenix.member.MemberMainActivity;
import com.dradenix.member.R;
import com.dradenix.member.presenter.MemberExCodePresenter;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.entity.MJBaseRespRc;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.log.MJLogger;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:兑换码兑换验证
 */
public class CouponHelper implements MemberExCodePresenter.MemberExCodeCallback {

    /**
     * Activity used to build dialogs, read strings and post to the UI thread; it is replaced on
     * each startUseCoupon call.
     */
    private Activity activity;
    /**
     * Created lazily in startUseCoupon and reused for later codes; read only for its VIP flag.
     */
    private ProcessPrefer prefer;
    /**
     * Created once in startUseCoupon with this helper as its callback, so every request result
     * comes back to the methods below.
     */
    private MemberExCodePresenter presenter;
    /**
     * Detail from the last successful inquiry; onSuccess shows the success dialog only when this
     * is non-null.
     */
    private MemberCoupon.MemberCouponDetail couponDetail;
    private ChangeTabListener tabListener;
    private String couponCode;
    private JSONObject params;
    /**
     * True while the success dialog is open and its confirm button has not been pressed; its
     * dismiss callback reads this to decide whether to refresh user info.
     */
    private boolean useCardPending;
    /**
     * Login state from the last check or login result; getCouponDetailSuccess needs it true,
     * together with the VIP flag, before redeeming a functionCode 0 coupon directly.
     */
    private boolean loggedIn;
    /**
     * Login listener waiting for the result of the login page, or null when none is registered.
     */
    private AccountProvider.LoginStateListener loginListener;

    /**
     * Confirming opens the login page and registers a fresh login listener; declining shows the
     * login-failed dialog instead. Any tracked dialog is dismissed first, and an exception there
     * is only logged so the new dialog still shows.
     */
    private void showLoginRemindDialog() {
        EventManager.getInstance().onEvent(EVENT_TAG.WEATHER_COPY_CODE_LOGIN_SHOW);
        try {
            if (MJActivityStack.currentDialog != null) {
                MJActivityStack.currentDialog.dismiss();
            }
        } catch (Exception ex) {
            MJLogger.e("CouponHelper", ex);
        }
        MJDialogDefaultControl.Builder builder = new MJDialogDefaultControl.Builder(activity);
        builder.setTitleRes(R.string.dialog_title);
        builder.setMessageRes(R.string.dialog_helper_login_content);
        builder.setGravity(Gravity.CENTER_HORIZONTAL);
        builder.setPositiveTextRes(R.string.dialog_confirm_login);
        builder.setPositiveCallback(new MJDialogDefaultControl.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MJDialog dialog, @NonNull ETypeAction which) {
                EventManager.getInstance().onEventWithValue(EVENT_TAG.WEATHER_COPY_CODE_LOGIN_CLICK, "1");
                EventManager.getInstance().onEvent(EVENT_TAG.ME_CARD_UNREGISTERED_ANONYMOUS_LOGIN_CLICK);
                AccountProvider.getInstance().startLoginActivity(activity);
                // Only the newest listener acts, and only on the first login result; AccountProvider
                // drops its listeners after a login.
                loginListener = new AccountProvider.LoginStateListener() {
                    @Override
                    public void onLoginStateChanged(String accountKey, final boolean loggedIn) {
                        // An older listener whose reference in the field was replaced, or one
                        // already handled (field now null), returns without acting.
                        if (loginListener != this) {
                            return;
                        }
                        loginListener = null;
                        // Login results may arrive off the main thread, so the handling, which
                        // shows dialogs and starts a request, is moved onto the UI thread.
                        if (Looper.getMainLooper() != Looper.myLooper()) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    CouponHelper.this.onLoginStateChanged(loggedIn);
                                }
                            });
                        } else {
                            CouponHelper.this.onLoginStateChanged(loggedIn);
                        }
                    }
                };
                AccountProvider.getInstance().addLoginStateListener(loginListener);
                dialog.dismiss();
            }
        });
        builder.setNegativeTextRes(R.string.dialog_open_vip_cancel);
        builder.setNegativeCallback(new MJDialogDefaultControl.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MJDialog dialog, @NonNull ETypeAction which) {
                EventManager.getInstance().onEventWithValue(EVENT_TAG.WEATHER_COPY_CODE_LOGIN_CLICK, "0");
                showLoginFailDialog();
                dialog.dismiss();
            }
        });
        builder.setOnDismissCallback(new MJDialogDefaultControl.OnDismissCallback() {
            @Override
            public void onDismiss(@NonNull MJDialog dialog) {
                MJActivityStack.currentDialog = null;
            }
        });
        // Storing the shown dialog lets the next dialog, or onLoginStateChanged, dismiss it.
        MJActivityStack.currentDialog = builder.show();
    }

    /**
     * The message is a string resource followed by detail.codeSlaveDesc. Closing the dialog any
     * way other than the confirm button leaves useCardPending true, so onDismiss asks the
     * presenter to refresh user info; confirming opens MemberMainActivity and calls
     * tabListener.changeTab(), which must then be non-null.
     */
    private void showUseCardSuccessDialog(MemberCoupon.MemberCouponDetail detail, final Context context) {
        useCardPending = true;
        try {
            if (MJActivityStack.currentDialog != null) {
                MJActivityStack.currentDialog.dismiss();
            }
        } catch (Exception ex) {
            MJLogger.e("CouponHelper", ex);
        }
        MJDialogDefaultControl.Builder builder = new MJDialogDefaultControl.Builder(context);
        builder.setTitleRes(R.string.dialog_title);
        builder.setMessage(context.getString(R.string.use_card_success) + detail.codeSlaveDesc);
        builder.setGravity(Gravity.CENTER_HORIZONTAL);
        builder.setNegativeTextRes(R.string.cancel);
        builder.setNegativeCallback(new MJDialogDefaultControl.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MJDialog dialog, @NonNull ETypeAction which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveTextRes(R.string.usecard_success_button_confirm);
        builder.setPositiveCallback(new MJDialogDefaultControl.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MJDialog dialog, @NonNull ETypeAction which) {
                // Cleared before dismiss because dismiss runs onDismiss, which checks this flag;
                // confirming therefore skips the user-info refresh.
                useCardPending = false;
                dialog.dismiss();
                Intent intent = new Intent(context, MemberMainActivity.class);
                context.startActivity(intent);
                tabListener.changeTab();
            }
        });
        builder.setOnDismissCallback(new MJDialogDefaultControl.OnDismissCallback() {
            @Override
            public void onDismiss(@NonNull MJDialog dialog) {
                if (useCardPending) {
                    presenter.updateUserInfo();
                }
                MJActivityStack.currentDialog = null;
            }
        });
        MJActivityStack.currentDialog = builder.show();
    }

    public interface ChangeTabListener {
        /**实现切换底部tab*/
        void changeTab();
    }

    /**
     * 验证用户是否登录，登录后使用优惠码*/
    private void checkLoginAndUseCoupon() {
        // Cached here for the VIP check in getCouponDetailSuccess.
        loggedIn = AccountProvider.getInstance().isLoggedIn();//已经登录
        if (!loggedIn) {//没有登录
            showLoginRemindDialog();//弹出登录对话框
        } else {//已经登录，开始使用兑换码
            // Tags the click event with pro1 = 0, the same value onLoginStateChanged sends after a
            // later login.
            try {
                params.put("pro1", "0");
            } catch (JSONException e) {
                MJLogger.e("CouponHelper", e);
            }
            EventManager.getInstance().onEventWithParams(EVENT_TAG.ME_CARD_USE_CLICK, couponCode, params);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    presenter.inquireCoupon(couponCode);//向后台发送请求
                }
            });
        }
    }

    /**
     * 登录失败
     */
    private void showLoginFailDialog() {
        // Shown when the user declines to log in or the login result is false; its single button
        // only closes it.
        EventManager.getInstance().onEvent(EVENT_TAG.WEATHER_COPY_CODE_CANCEL_LOGIN_SHOW);
        try {
            if (MJActivityStack.currentDialog != null) {
                MJActivityStack.currentDialog.dismiss();
            }
        } catch (Exception ex) {
            MJLogger.e("CouponHelper", ex);
        }
        MJDialogDefaultControl.Builder builder = new MJDialogDefaultControl.Builder(activity);
        builder.setTitleRes(R.string.dialog_title);
        builder.setMessageRes(R.string.code_login_fail);
        builder.setGravity(Gravity.CENTER_HORIZONTAL);
        builder.setPositiveTextRes(R.string.dialog_usecard_fail_button);
        builder.setPositiveCallback(new MJDialogDefaultControl.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MJDialog dialog, @NonNull ETypeAction which) {
                dialog.dismiss();
            }
        });
        builder.setOnDismissCallback(new MJDialogDefaultControl.OnDismissCallback() {
            @Override
            public void onDismiss(@NonNull MJDialog dialog) {
                MJActivityStack.currentDialog = null;
            }
        });
        MJActivityStack.currentDialog = builder.show();
    }

    @Override
    public void getCouponDetailFailed(MJException e) {
        MJLogger.info("CouponHelper", activity.getString(R.string.get_card_detail_fail) + e);
    }

    @Override
    public void getCouponDetailSuccess(MemberCoupon coupon) {
        // Only response code 0 goes on; any other shows the response description in a toast.
        // Example: functionCode 0 with loggedIn true and prefer.isVip() true redeems at once;
        // functionCode 0 otherwise shows the not-member dialog, whose buttons redeem or lock; any
        // non-zero functionCode redeems at once.
        if (coupon.getCode() == 0) {
            MemberCoupon.MemberCouponDetail convertCode = coupon.convertCode;
            if (convertCode != null) {
                // Kept so onSuccess can build the success message once redemption returns.
                couponDetail = convertCode;
                if (convertCode.functionCode == 0) {//用户不是会员
                    if (loggedIn && prefer.isVip()) {
                        presenter.useCoupon(couponDetail.convertCodeInfo);
                    } else {
                        presenter.showNotMemberDialog(activity, coupon);
                    }
                } else {//用户是会员，直接使用优惠码
                    presenter.useCoupon(convertCode.convertCodeInfo);
                }
            } else {
                MJLogger.info("CouponHelper", activity.getString(R.string.coupon_null));
            }
        } else {
            Toast.makeText(AppDelegate.getAppContext(), coupon.getDesc(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFailed(MJException e) {
        // A failed redemption request both toasts and logs, while inquiry and lock failures are
        // only logged.
        Toast.makeText(AppDelegate.getAppContext(), R.string.use_card_fail, Toast.LENGTH_SHORT).show();
        MJLogger.info("CouponHelper", activity.getString(R.string.use_card_fail) + e);
    }

    @Override
    public void onLockFailed(MJException e) {
        MJLogger.info("CouponHelper", activity.getString(R.string.lock_card_fail) + e);
    }

    @Override
    public void onLockSuccess(MJBaseRespRc rc) {
        // Reached after the not-member dialog's cancel button locked the code and the lock
        // returned code 0.
        presenter.showUseCardFailDialog(activity);
    }

    @Override
    public void onSuccess(MJBaseRespRc rc) {
        // Code 0 leads to the success dialog; any other code only shows the server description in
        // a toast.
        if (rc.getCode() == 0) {
            if (couponDetail != null) {
                showUseCardSuccessDialog(couponDetail, activity);
            }
        } else {
            Toast.makeText(AppDelegate.getAppContext(), rc.getDesc(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 开始使用兑换码
     */
    public void startUseCoupon(Activity activity, String couponCode,
                               ChangeTabListener listener) {
        this.activity = new WeakReference<>(activity).get();
        this.tabListener = listener;
        this.couponCode = couponCode;
        // A fresh params object per call, so event values from an earlier code do not carry over.
        this.params = new JSONObject();
        if (prefer == null) {
            prefer = new ProcessPrefer();
        }
        if (presenter == null) {
            presenter = new MemberExCodePresenter(this);
        }
        checkLoginAndUseCoupon();
    }

    /**
     * 提取优惠码：取字符串中#与*之间的部分，无法提取时返回空串
     */
    public String extractCouponCode(String code) {
        if (!TextUtils.isEmpty(code)) {//字符串不为空
            Pattern p = Pattern.compile("[#A-Za-z0-9*]+");//可以是数字、字母、#等
            Matcher m = p.matcher(code);//如果原字符串中包含的向#一类的字符，则m.find()为true
            if (m.find()) {
                int indexPause = code.indexOf("#");
                int indexCancel = code.indexOf("*");
                // Takes the text between the first '#' and the first '*'. Example: "abc#XY12*def"
                // gives indices 3 and 8, returning "XY12". With no '#', indexOf yields -1, so
                // "AB*" returns "AB"; with no '*', or '*' before '#', the check fails and "" is
                // returned. The regex find only requires one letter, digit, '#' or '*' anywhere,
                // so a string of none of these also returns "".
                if (indexPause < indexCancel) {
                    /* 截取#与*之间的部分 */
                    return code.substring(indexPause + 1, indexCancel);
                }
            }
        }
        return "";
    }

    /**
     * Continues the flow after the login page: a false result shows the login-failed dialog, a
     * true one dismisses the tracked dialog, logs the events and inquires the code directly, so it
     * must run on the main thread. Dismiss and the pro1 put share one try block, so an exception
     * from dismiss skips the put.
     */
    public void onLoginStateChanged(boolean loggedIn) {
        this.loggedIn = loggedIn;
        if (!loggedIn) {//登录失败
            EventManager.getInstance().onEventWithValue(EVENT_TAG.ME_CARD_UNREGISTERED_ANONYMOUS_LOGIN_CLICK, "0");
            showLoginFailDialog();
        } else {
            try {
                if (MJActivityStack.currentDialog != null) {
                    MJActivityStack.currentDialog.dismiss();
                }
                params.put("pro1", "0");
            } catch (Exception ex) {
                MJLogger.e("CouponHelper", ex);
            }
            EventManager.getInstance().onEventWithValue(EVENT_TAG.ME_CARD_UNREGISTERED_ANONYMOUS_LOGIN_CLICK, "1");
            EventManager.getInstance().onEventWithParams(EVENT_TAG.ME_CARD_USE_CLICK, couponCode, params);
            presenter.inquireCoupon(couponCode);
        }
    }
}
