/*
 * Login view that can also fill a header with user info or show an offline state.
 */
package com.dradenix.mjweather.me.view;

import com.dradenix.account.data.UserInfo;

public interface IMeTabHeadView extends ILoginView {

	void fillUserHeadInfo(UserInfo userInfo);

	void showOffLineView();
}
