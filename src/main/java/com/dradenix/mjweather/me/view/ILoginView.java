/*
 * Login view callbacks for each step an account flow reports: login success or failure, fetched
 * user info, and saved user or login info; three of the callbacks also receive the login type.
 */
package com.dradenix.mjweather.me.view;

import com.dradenix.account.data.UserInfo;
import com.dradenix.http.ugc.bean.account.LoginResultEntity;
import com.dradenix.http.ugc.bean.account.UserInfoEntity;

public interface ILoginView extends IBaseAccountInputView {

	void getUserInfoSuccess(UserInfoEntity result, int loginType);

	void onLoginSuccess(LoginResultEntity result, int loginType);

	void onLoginFailed();

	void saveUserInfoSuccess(UserInfo userLoginInfo);

	void saveLoginInfoSuccess(LoginResultEntity result, int loginType);
}
