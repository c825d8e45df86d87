/*
 * Account input view that is told when an email has been sent successfully.
 */
package com.dradenix.mjweather.me.view;

public interface IFindPassUseEmailView extends IBaseAccountInputView {
	void sendEmailSuccess();
}
