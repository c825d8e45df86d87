/*
 * Shared callbacks for account input views: a login-success tip, and error text with or without an
 * error code.
 */
package com.dradenix.mjweather.me.view;

import com.dradenix.mvpframe.IMJMvpView;

public interface IBaseAccountInputView extends IMJMvpView {
	void showLoginSuccessTip();

	void onErrorShow(String msg);

	void onErrorShow(String msg, int errorCode);
}
