/*
 * Account input view that can be sent on to an email-binding screen.
 */
package com.dradenix.mjweather.me.view;

/**
 * 增加、修改邮箱
 */
public interface IUpdateEmailView extends IBaseAccountInputView {

	void gotoBindEmailView();
}
