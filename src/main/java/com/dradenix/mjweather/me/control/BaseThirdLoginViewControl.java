/*
 * Shared base for login views that sign in through an external channel and then run the account
 * steps through AccountPresenter. thirdLogin hands the channel to MJThirdLoginManager with this
 * object as listener, and onSuccess turns the returned ThirdLoginInfo into LoginParams for the
 * presenter. The presenter callbacks then form a chain: onLoginSuccess saves the login info,
 * saveLoginInfoSuccess fetches the user info with the access token, getUserInfoSuccess saves it,
 * and saveUserInfoSuccess routes the user. Subclasses supply the layout, the buttons and
 * showOnLineView, and many of the other view callbacks are empty here.
 */
package com.dradenix.mjweather.me.control;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.dradenix.account.data.UserInfo;
import com.dradenix.base.MJActivity;
import com.dradenix.bus.Bus;
import com.dradenix.bus.event.BusEventCommon;
import com.dradenix.dialog.RealNameDialogHelper;
import com.dradenix.helper.MJTipHelper;
import com.dradenix.http.ugc.bean.account.LoginParams;
import com.dradenix.http.ugc.bean.account.LoginResultEntity;
import com.dradenix.http.ugc.bean.account.UserInfoEntity;
import com.dradenix.mjweather.NavigationManager;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.me.presenter.AccountPresenter;
import com.dradenix.mjweather.me.view.IMeTabHeadView;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.entity.IResult;
import com.dradenix.share.MJThirdLoginManager;
import com.dradenix.share.StatusManager;
import com.dradenix.share.entity.LoginChannelType;
import com.dradenix.share.entity.ThirdLoginInfo;
import com.dradenix.share.listener.LoginListener;
import com.dradenix.tipview.MJTipView;
import com.dradenix.tool.log.MJLogger;

public abstract class BaseThirdLoginViewControl extends
        MJMVPViewControl<UserInfo, AccountPresenter> implements
        View.OnClickListener, IMeTabHeadView, LoginListener {
    /**
     * thirdLogin and isShowThirdLogin cast mContext to MJActivity, so this control must be built
     * with an MJActivity.
     */
    protected final MJThirdLoginManager mMJThirdLoginManager = new MJThirdLoginManager();
    /**
     * Set to false once a login result arrives in onSuccess, and set back to true by the
     * subclasses' click handlers when a login starts.
     */
    protected boolean needCheckResult = true;
    /**
     * Source tag passed to the presenter with each login; null until setFrom is called.
     */
    protected String mFrom;
    protected final StatusManager statusManager = new StatusManager();

    public BaseThirdLoginViewControl(Context context) {
        super(context);
    }

    @Override
    protected AccountPresenter instancePresenter() {
        return new AccountPresenter(this);
    }

    @Override
    public void getUserInfoSuccess(UserInfoEntity userInfoEntity, int from_type) {
        // The password field is replaced with the presenter's encryption of a fixed string before
        // the user info is saved.
        userInfoEntity.password = getPresenter().encryptPassword("skyapp");
        getPresenter().saveUserInfo(userInfoEntity, from_type);
    }

    @Override
    public void onErrorShow(String errMsg) {

    }

    @Override
    public void onErrorShow(String errMsg, int type) {

    }

    public void onErrorHide() {

    }

    public void onErrorHide(int type) {

    }

    @Override
    public void onBindViewData(UserInfo userInfoData) {

    }

    @Override
    protected int getResLayoutId() {
        // Zero means no layout; subclasses override this together with onCreatedView.
        return 0;
    }

    @Override
    protected void onCreatedView(View mRootView) {

    }

    public boolean isShowThirdLogin(LoginChannelType loginChannelType) {
        return statusManager.isLoginChannelAvailable(loginChannelType, (MJActivity) mContext);
    }

    @Override
    public void onCancel() {
        MJTipHelper.showFailTipRes(getContext(), R.string.login_failed);
    }

    @Override
    public void onError() {
        MJTipHelper.showFailTipRes(getContext(), R.string.login_failed);
    }

    @Override
    public void onLoginFailed() {
        // A failed login clears the stored account through the presenter.
        getPresenter().clearAccount();
    }

    @Override
    public void onLoginSuccess(LoginResultEntity loginResultEntity, int from_type) {
        getPresenter().saveLoginInfo(loginResultEntity, from_type);
    }

    @Override
    public void showLoginSuccessTip() {
        MJTipView.Builder builder = new MJTipView.Builder(getContext());
        builder.setMessageResId(R.string.login_success);
        builder.setMode(MJTipView.TipMode.SUCCESS);
        builder.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads account data through the presenter.
        getPresenter().loadData();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onSuccess(ThirdLoginInfo info) {
        // A null result counts as a failure, and in either case needCheckResult ends up false.
        if (info != null) {
            LoginParams loginParams = new LoginParams();
            loginParams.accessToken = info.access_token;
            loginParams.loginName = info.login_name;
            loginParams.loginPwd = info.login_pwd;
            loginParams.userType = info.user_type;
            loginParams.nick = info.nick;
            loginParams.face = info.face;
            loginParams.sex = info.sex;
            loginParams.birth = info.birth;
            loginParams.sign = info.sign;
            // Every field is copied as is, and mFrom goes along as the login source.
            getPresenter().login(loginParams, mFrom);
        } else {
            MJTipHelper.showFailTipRes(getContext(), R.string.login_failed);
        }
        needCheckResult = false;
    }

    public void setFrom(String from) {
        mFrom = from;
    }

    public void thirdLogin(LoginChannelType type) {
        mMJThirdLoginManager.login((MJActivity) mContext, type, this);
    }

    public void fillUserCreditInfo(int score) {

    }

    @Override
    public void fillUserHeadInfo(UserInfo userInfoData) {

    }

    public abstract void showOnLineView();

    @Override
    public void showOffLineView() {

    }

    @Override
    public void dealRequestError(MJException e) {

    }

    @Override
    public void dealResponseResult(IResult result, boolean isCacheData) {

    }

    public void saveLoginInfoFail() {
        MJLogger.debug("devlog", "saveLoginInfoFail");
    }

    @Override
    public void saveLoginInfoSuccess(LoginResultEntity loginResultEntity, int from_type) {
        // Uses the access token from the saved login result to fetch the user's profile, passing
        // from_type on to the next step.
        getPresenter().fetchUserInfo(1, "", loginResultEntity.access_token, from_type);
    }

    @Override
    public void saveUserInfoSuccess(final UserInfo userInfoData) {
        // New accounts go to setup and get no login event from this method; other accounts go
        // through the real-name dialog.
        if (getPresenter().isNewAccount()) {
            NavigationManager.gotoNewAccountSetup(getContext());
        } else {
            // mobile starts as the string "null", so a missing userInfoData is treated like a user
            // with no mobile number and needCheck becomes true.
            String mobile = "null";
            if (userInfoData != null) {
                mobile = userInfoData.mobile;
            }
            RealNameDialogHelper.Builder builder = new RealNameDialogHelper.Builder(getContext());
            builder.type(RealNameDialogHelper.Type.LOGIN);
            builder.positiveCallback(new RealNameDialogHelper.PositiveCallback() {
                @Override
                public void onPositive() {
                    NavigationManager.gotoRealNameBind(getContext());
                }
            });
            builder.dismissCallback(new RealNameDialogHelper.DismissCallback() {
                @Override
                public void onDismiss() {
                    // When the dialog shows, the login event is posted only once it is dismissed.
                    Bus.getInstance().postNamed("eventLoginSuccess", new BusEventCommon.LoginSuccessEvent(userInfoData));
                }
            });
            builder.needCheck(TextUtils.isEmpty(mobile) || "null".equals(mobile));
            // show() returning false means no dialog appeared, so the event is posted here
            // instead.
            if (!builder.show()) {
                Bus.getInstance().postNamed("eventLoginSuccess", new BusEventCommon.LoginSuccessEvent(userInfoData));
            }
        }
        // Runs for new and existing accounts alike; it is empty in this class, and subclasses may
        // fill the header.
        fillUserHeadInfo(userInfoData);
    }
}
