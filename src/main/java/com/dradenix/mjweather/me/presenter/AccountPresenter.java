/*
 * Drives the account header view. loadData shows an offline state when nobody is logged in;
 * otherwise it shows the user row cached under the stored sns id. Only when that row is absent
 * does it fetch the profile over the network, show it and store it locally. login encrypts the
 * password and hands the request to the login callback built by the parent presenter. Both paths
 * read their session values from ProcessPrefer.
 */
package com.dradenix.mjweather.me.presenter;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.account.data.UserInfo;
import com.dradenix.http.ugc.bean.account.LoginParams;
import com.dradenix.http.ugc.bean.account.UserInfoEntity;
import com.dradenix.mjweather.me.AccountApi;
import com.dradenix.mjweather.me.AccountUtils;
import com.dradenix.mjweather.me.SimpleHttpHttpCallback;
import com.dradenix.mjweather.me.view.IMeTabHeadView;
import com.dradenix.preferences.AccountPrefer;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.tool.log.MJLogger;

/**
 * @描述 账号的Presenter
 */
public class AccountPresenter extends LoginPresenter<IMeTabHeadView> {
    private static final String LOG_TAG = AccountPresenter.class.getSimpleName();
    ProcessPrefer processPrefer;

    public AccountPresenter(IMeTabHeadView headView) {
        super(headView);
        AccountPrefer.getInstance();
        processPrefer = new ProcessPrefer();
    }

    @Override
    protected AccountApi createApi() {
        return new AccountApi();
    }

    /**
     * 加载用户信息
     */
    private void loadUserInfo(int snsType, String code, String accessToken) {
        // Only the data path below hides the loading view and stores the user.
        mView.showLoading();
        mApi.getUserInfo(snsType, code, accessToken, new SimpleHttpHttpCallback<UserInfoEntity>(this) {
            @Override
            protected void onDataReceived(UserInfoEntity entity) {
                mView.hideLoading();
                UserInfo userInfo = AccountUtils.toUserInfo(entity);
                mView.fillUserHeadInfo(userInfo);
                // Storing the fetched user lets the next loadData take the cached branch instead
                // of the network.
                saveUserInfo(userInfo);
                MJLogger.info(LOG_TAG, "保存用户信息成功 " + entity.toString());
            }
        });
    }

    public void loadData() {
        // 检测当前用户是否是登录状态
        if (!AccountProvider.getInstance().isLoggedIn()) {
            mView.showOffLineView();
            return;
        }
        String lastLoginSnsId = processPrefer.getSnsId();
        UserInfo userInfo = userInfoDb.getUserInfo(lastLoginSnsId);
        if (userInfo != null) {
            mView.fillUserHeadInfo(userInfo);
            MJLogger.info(LOG_TAG, "本地已经有用户数据了");
        } else {
            MJLogger.info(LOG_TAG, "本地无用户数据 从网络获取");
            String token = processPrefer.getAccessToken();
            // A fixed sns type with an empty code is sent, so the stored access token is what
            // identifies the user here.
            loadUserInfo(1, "", token);
        }
    }

    @Override
    UserInfo buildUserInfo(UserInfoEntity entity) {
        return AccountUtils.toUserInfo(entity);
    }


    /**
     * 登录
     */
    public void login(LoginParams loginParams, String snsCode) {
        mView.showLoading();
        // The caller's LoginParams is changed in place. After this call its loginPwd holds the
        // encrypted value, which is also what the log line prints.
        loginParams.loginPwd = encryptPassword(loginParams.loginPwd);
        MJLogger.info(LOG_TAG, loginParams.toString());
        mApi.login(loginParams, snsCode, createLoginCallback(true, loginParams.userType));
    }

    private void saveUserInfo(UserInfo userInfo) {
        userInfoDb.saveUserInfo(userInfo);
    }
}
