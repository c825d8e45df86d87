/*
 * Email-binding view callbacks: a success dialog with the username, or a failure saving the email
 * locally.
 */
package com.dradenix.mjweather.me.view;

public interface IBindEmailView extends IBaseAccountInputView {
	void showBindEmailSuccessDialog(String username);

	void saveUserEmailInfoToLocalDBFail();
}
