/*
 * Password-editing view told when a password update succeeds, with the password string, or when a
 * reset succeeds.
 */
package com.dradenix.mjweather.me.view;

public interface IModifyPassView extends IEditPassView {
	void updateUserPasswordSuccess(String password);

	void showResetPassSuc();
}
