/*
 * Login dialog body with three external-login buttons. Each button is hidden when its channel is
 * unavailable, and clicks start the matching channel login through the base class. Unlike the
 * bottom strip there is no privacy check or transition, and a finished login posts the success
 * event directly.
 */
package com.dradenix.mjweather.me.control;

import android.content.Context;
import android.view.View;

import com.dradenix.account.data.UserInfo;
import com.dradenix.bus.Bus;
import com.dradenix.bus.event.BusEventCommon;
import com.dradenix.mjweather.R;
import com.dradenix.share.entity.LoginChannelType;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;

public class LoginDialogControl extends BaseThirdLoginViewControl {
    private View tvLoginQq;
    private View tvLoginWechat;
    private View tvLoginWeibo;
    private LoginBottomViewControl.LoginThreeViewControlInterface loginThreeViewControlInterface;

    public LoginDialogControl(Context context) {
        super(context);
    }

    @Override
    protected int getResLayoutId() {
        return R.layout.include_login_dialog;
    }

    @Override
    protected void onCreatedView(View mRootView) {
        tvLoginQq = mRootView.findViewById(R.id.ll_login_qq);
        tvLoginWechat = mRootView.findViewById(R.id.ll_login_wechat);
        tvLoginWeibo = mRootView.findViewById(R.id.ll_login_weibo);
        setThirdLoginVisibility();
        addListener();
    }

    /**
     * 设置按钮的可或者不可见
     */
    private void setThirdLoginVisibility() {
        // Every button follows its own channel's availability, and the container is never hidden.
        boolean isShowQQ = isShowThirdLogin(LoginChannelType.QQ);
        boolean isShowWX = isShowThirdLogin(LoginChannelType.WX);
        boolean isShowWB = isShowThirdLogin(LoginChannelType.WB);
        if (!isShowQQ) {
            tvLoginQq.setVisibility(View.GONE);
        }
        if (!isShowWX) {
            tvLoginWechat.setVisibility(View.GONE);
        }
        if (!isShowWB) {
            tvLoginWeibo.setVisibility(View.GONE);
        }
    }

    private void addListener() {
        tvLoginQq.setOnClickListener(this);
        tvLoginWechat.setOnClickListener(this);
        tvLoginWeibo.setOnClickListener(this);
    }

    public void setLoginThreeViewControlInterface(LoginBottomViewControl.LoginThreeViewControlInterface loginThreeViewControlInterface) {
        this.loginThreeViewControlInterface = loginThreeViewControlInterface;
    }

    @Override
    public void onClick(View v) {
        // A non-null interceptor that returns false stops the click; with none set, every click
        // goes through.
        if (loginThreeViewControlInterface != null && !loginThreeViewControlInterface.onInterceptClick(v)) {
            return;
        }
        switch (v.getId()) {
            case R.id.ll_login_qq:
                thirdLogin(LoginChannelType.QQ);
                needCheckResult = true;
                break;
            case R.id.ll_login_wechat:
                thirdLogin(LoginChannelType.WX);
                needCheckResult = true;
                break;
            case R.id.ll_login_weibo:
                thirdLogin(LoginChannelType.WB);
                needCheckResult = true;
                break;
            default:
                break;
        }
    }

    @Override
    public void showOnLineView() {

    }

    @Override
    public void saveUserInfoSuccess(UserInfo userInfoData) {
        // Replaces the base flow: there is no new-account setup, no real-name dialog and no
        // fillUserHeadInfo call. The login event is posted at once and a statistics event is
        // recorded.
        Bus.getInstance().postNamed("eventLoginSuccess", new BusEventCommon.LoginSuccessEvent(userInfoData));
        EventManager.getInstance().onEvent(EVENT_TAG.FEEDS_DETAIL_LOGIN_SUCCESS);
    }
}
