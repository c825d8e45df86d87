/*
 * Handles sign-in with a mobile number or email address plus a password. login clears old errors,
 * checks the fields and keeps the parameters. It then replaces the password with the result of
 * encryptPassword and sends the request through the shared login callback. buildUserInfo later
 * reads the kept loginName to fill in the stored account.
 */
package com.dradenix.mjweather.me.presenter;

import android.text.TextUtils;

import com.dradenix.account.data.UserInfo;
import com.dradenix.account.data.UserInfoSQLiteManager;
import com.dradenix.http.ugc.bean.account.LoginParams;
import com.dradenix.http.ugc.bean.account.UserInfoEntity;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.me.AccountApi;
import com.dradenix.mjweather.me.AccountUtils;
import com.dradenix.mjweather.me.view.ILoginByUsernameView;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.RegexUtil;

/**
 * <p>
 * 账号密码登入界面，
 * <p>
 * 1.输入信息的格式校验
 * <p>
 * 2,加密密码
 */

public class LoginByUsernamePresenter extends LoginPresenter<ILoginByUsernameView> {

	/**
	 * Set only after validation passes. While it is null, buildUserInfo returns null.
	 */
	private LoginParams loginParams;

	public LoginByUsernamePresenter(ILoginByUsernameView view) {
		super(view);
		UserInfoSQLiteManager.getInstance(getContext());
	}

	/**
	 * Checks stop at the first failure. Account errors pass 1 to onErrorShow and the password
	 * error passes 2. An account must match either the mobile-number pattern or the email pattern.
	 */
	private boolean validateCredentials(String username, String password) {
		if (TextUtils.isEmpty(username)) {
			mView.onErrorShow(DeviceTool.getString(R.string.account_null), 1);
			return false;
		}
		if (!RegexUtil.isMobileNumber(username) && !RegexUtil.isEmailAddress(username)) {
			mView.onErrorShow(DeviceTool.getString(R.string.account_not_norm), 1);
			return false;
		}
		if (TextUtils.isEmpty(password)) {
			mView.onErrorShow(DeviceTool.getString(R.string.password_null), 2);
			return false;
		}
		return true;
	}

	@Override
	protected AccountApi createApi() {
		return new AccountApi();
	}

	@Override
	public UserInfo buildUserInfo(UserInfoEntity userInfoEntity) {
		if (loginParams == null) {
			return null;
		}
		UserInfo userInfo = AccountUtils.toUserInfo(userInfoEntity);
		userInfo.account = loginParams.loginName;
		return userInfo;
	}

	public void login(LoginParams loginParams, String credit_id) {
		mView.clearErrorView();
		if (validateCredentials(loginParams.loginName, loginParams.loginPwd)) {
			this.loginParams = loginParams;
			mView.showLoading("请稍候...", 1000L);
			// The caller's LoginParams object is changed in place, so its loginPwd holds the
			// encrypted value after this call.
			loginParams.loginPwd = encryptPassword(loginParams.loginPwd);
			mApi.login(loginParams, credit_id, createLoginCallback(true, loginParams.userType));
		}
	}

}
