/*
 * Wraps the redeem-code server calls, and the dialogs around them, for a MemberExCodeCallback,
 * which CouponHelper implements. inquireCoupon checks a code, useCoupon redeems it and lockCoupon
 * locks it; each forwards its result to the callback passed to the constructor and held by the
 * superclass. showNotMemberDialog links the later steps: its confirm button redeems and its cancel
 * button locks. showUseCardFailDialog and showNotMemberDialog replace and register themselves in
 * the static MJActivityStack.currentDialog, while showLoginRequiredDialog does not. updateUserInfo
 * fetches the user's profile and saves it locally.
 */
package com.dradenix.member.presenter;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dradenix.account.data.UserInfo;
import com.dradenix.account.data.UserInfoSQLiteManager;
import com.dradenix.base.MJActivityStack;
import com.dradenix.base.MJPresenter;
import com.dradenix.dialog.MJDialog;
import com.dradenix.dialog.control.MJDialogCustomControl;
import com.dradenix.dialog.control.MJDialogDefaultControl;
import com.dradenix.dialog.type.ETypeAction;
import com.dradenix.http.msc.MoJiMemberInquireCouponRequest;
import com.dradenix.http.msc.MoJiMemberLockCouponRequest;
import com.dradenix.http.msc.MoJiMemberUseCouponRequest;
import com.dradenix.http.msc.entity.MemberCoupon;
import com.dradenix.http.ugc.account.GetInfoRequest;
import com.dradenix.http.ugc.bean.account.UserInfoEntity;
import com.dradenix.member.R;
import com.dradenix.member.helper.MemberCommonHelper;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.requestcore.entity.MJBaseRespRc;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.webview.BrowserActivity;

/**
 * 优惠码相关接口
 */
public class MemberExCodePresenter extends MJPresenter<MemberExCodePresenter.MemberExCodeCallback> {
    /**
     * Request code sent with the login activity launch in showLoginRequiredDialog; it is a public,
     * non-final static.
     */
    public static int loginRequestCode = 101;

    public MemberExCodePresenter(MemberExCodeCallback callback) {
        super(callback);
    }

    /**
     * 请求优惠码,先查看是否可兑换
     */
    public void inquireCoupon(final String coupon) {
        // The inquiry result goes to the callback unfiltered, including non-zero response codes,
        // which the callback must check itself.
        MoJiMemberInquireCouponRequest inquireCouponRequest = new MoJiMemberInquireCouponRequest(coupon);
        inquireCouponRequest.execute(new MJBaseHttpCallback<MemberCoupon>() {

            @Override
            protected void onFailed(MJException e) {
                callback.getCouponDetailFailed(e);
            }

            @Override
            protected void onSuccess(MemberCoupon coupon) {
                callback.getCouponDetailSuccess(coupon);
            }
        });
    }


    /**
     * 锁定优惠码
     */
    public void lockCoupon(final String coupon) {
        MoJiMemberLockCouponRequest lockCouponRequest = new MoJiMemberLockCouponRequest(coupon);
        lockCouponRequest.execute(new MJBaseHttpCallback<MJBaseRespRc>() {
            @Override
            protected void onFailed(MJException e) {
                callback.onLockFailed(e);
            }

            @Override
            protected void onSuccess(MJBaseRespRc rc) {
                // Only code 0 reaches onLockSuccess; other codes show the server description in a
                // toast and the callback hears nothing.
                if (rc.getCode() == 0) {
                    callback.onLockSuccess(rc);
                } else {
                    ToastTool.showMessage(rc.getDesc());
                }
            }
        });
    }

    /**
     * 请求使用，正式兑换优惠码
     */
    public void useCoupon(final String coupon) {
        MoJiMemberUseCouponRequest useCouponRequest = new MoJiMemberUseCouponRequest(coupon);
        useCouponRequest.execute(new MJBaseHttpCallback<MJBaseRespRc>() {

            @Override
            protected void onFailed(MJException e) {
                callback.onFailed(e);
            }

            @Override
            protected void onSuccess(MJBaseRespRc rc) {
                // Unlike lockCoupon, every successful response is forwarded, so the callback has
                // to check rc.getCode().
                callback.onSuccess(rc);
            }
        });
    }

    /**
     * Cancel logs event value "1" and confirm logs "0" before starting the login activity named by
     * class string with loginRequestCode, so the result returns through the caller's
     * onActivityResult. context must be an Activity because it is cast, and this dialog is not
     * stored in MJActivityStack.currentDialog.
     */
    public void showLoginRequiredDialog(final Context context, String des) {
        final MJDialogDefaultControl.Builder builder = new MJDialogDefaultControl.Builder(context);
        builder.setTitleRes(R.string.dialog_title);
        builder.setMessage(des);
        builder.setGravity(Gravity.CENTER_HORIZONTAL);
        builder.setNegativeTextRes(R.string.dialog_open_vip_cancel);
        builder.setNegativeCallback(new MJDialogDefaultControl.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MJDialog dialog, @NonNull ETypeAction which) {
                dialog.dismiss();
                EventManager.getInstance().onEventWithValue(EVENT_TAG.REDEEM_CODE_LOGIN_BLOCKING_CLICK, "1");
            }
        });
        builder.setPositiveTextRes(R.string.dialog_confirm_login);
        builder.setPositiveCallback(new MJDialogDefaultControl.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MJDialog dialog, @NonNull ETypeAction which) {
                dialog.dismiss();
                EventManager.getInstance().onEventWithValue(EVENT_TAG.REDEEM_CODE_LOGIN_BLOCKING_CLICK, "0");
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(context, "com.dradenix.mjweather.me.activity.LoginBySnsCodeActivity"));
                ((Activity) context).startActivityForResult(intent, loginRequestCode);
            }
        });
        builder.show();
    }


    /**
     * Dismisses the currently tracked dialog, logging any exception, then shows and registers this
     * one; its only button closes it.
     */
    public void showUseCardFailDialog(Context context) {
        try {
            if (MJActivityStack.currentDialog != null) {
                MJActivityStack.currentDialog.dismiss();
            }
        } catch (Exception ex) {
            MJLogger.e("MemberExCodePresenter", ex);
        }

        final MJDialogDefaultControl.Builder builder = new MJDialogDefaultControl.Builder(context);
        builder.setTitleRes(R.string.dialog_title);
        builder.setMessageRes(R.string.dialog_usecard_fail_content);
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


    /**
     * coupon.convertCode must be non-null, since the message and both buttons read it. The message
     * formats codeSlaveDesc into a fixed prompt, and tapping the agreement text opens
     * BrowserActivity on the service-agreement page.
     */
    public void showNotMemberDialog(final Context context, final MemberCoupon coupon) {

        try {
            if (MJActivityStack.currentDialog != null) {
                MJActivityStack.currentDialog.dismiss();
            }
        } catch (Exception ex) {
            MJLogger.e("MemberExCodePresenter", ex);
        }
        EventManager.getInstance().onEvent(EVENT_TAG.WEATHER_COPY_CODE_NOTMEMBER_SHOW);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_open_vip_remind, null);

        TextView vipAgreement = (TextView) dialogView.findViewById(R.id.vip_agreement);
        TextView dialogInfo = (TextView) dialogView.findViewById(R.id.dialog_content);
        dialogInfo.setText(String.format("您有一张%s，是否立即开通", coupon.convertCode.codeSlaveDesc));
        vipAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, BrowserActivity.class);
                intent.putExtra("title", context.getString(R.string.member_url));
                intent.putExtra("target_url", "https://promo.weather.example/app_webview/vip/service_agmnt.html");
                context.startActivity(intent);
            }
        });

        MJDialogCustomControl.Builder builder = new MJDialogCustomControl.Builder(context);
        builder.setCustomView(dialogView);
        builder.setPositiveTextRes(R.string.dialog_open_vip_confirm);
        builder.setNegativeTextRes(R.string.dialog_open_vip_cancel);
        builder.setPositiveCallback(new MJDialogDefaultControl.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MJDialog dialog, @NonNull ETypeAction which) {
                EventManager.getInstance().onEventWithValue(EVENT_TAG.WEATHER_COPY_CODE_NOTMEMBER_CLICK, "1");
                // Confirm redeems convertCodeInfo; the result reaches callback.onSuccess or
                // callback.onFailed.
                useCoupon(coupon.convertCode.convertCodeInfo);
                dialog.dismiss();
            }
        });
        builder.setNegativeCallback(new MJDialogDefaultControl.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MJDialog dialog, @NonNull ETypeAction which) {
                EventManager.getInstance().onEventWithValue(EVENT_TAG.WEATHER_COPY_CODE_NOTMEMBER_CLICK, "0");
                // Cancel locks the code instead; a code-0 lock leads to callback.onLockSuccess.
                lockCoupon(coupon.convertCode.convertCodeInfo);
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

    /**
     * Fetches the profile for the stored user id, converts it with MemberCommonHelper and saves it
     * through UserInfoSQLiteManager; a failure is only logged, leaving the stored copy as it was.
     */
    public void updateUserInfo() {
        GetInfoRequest getInfoRequest = new GetInfoRequest(1, "", new ProcessPrefer().getUserId());
        getInfoRequest.execute(new MJHttpCallback<UserInfoEntity>() {
            @Override
            protected void onSuccess(UserInfoEntity infoEntity) {
                UserInfo userInfo = MemberCommonHelper.getInstance().convertToUserInfo(infoEntity);
                UserInfoSQLiteManager.getInstance(AppDelegate.getAppContext()).saveUserInfo(userInfo);
                MJLogger.info("MemberExCodePresenter", userInfo.toString());
            }

            @Override
            protected void onFailed(MJException e) {
                MJLogger.d("MemberExCodePresenter", "updateUserInfo:", e);
            }
        });

    }

    /**
     * Results of the three requests: the inquiry reports to getCouponDetailFailed or
     * getCouponDetailSuccess, redemption to onFailed or onSuccess, and locking to onLockFailed or
     * onLockSuccess.
     */
    public interface MemberExCodeCallback extends ICallback {
        /**
         * 兑换码查询接口错误后的回调*/
        void getCouponDetailFailed(MJException e);

        /**
         * 兑换码查询接口成功后的回调*/
        void getCouponDetailSuccess(MemberCoupon coupon);

        /**
         * 兑换码使用错误后的回调*/
        void onFailed(MJException e);

        /**
         * 兑换码锁定错误后的回调*/
        void onLockFailed(MJException e);

        /**
         * 锁定兑换码成功后的回调*/
        void onLockSuccess(MJBaseRespRc rc);

        /**
         * 使用兑换码成功后的回调*/
        void onSuccess(MJBaseRespRc rc);
    }
}
