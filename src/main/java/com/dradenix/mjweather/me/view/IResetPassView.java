/*
 * Password-editing view with one extra callback for a successful reset.
 */
package com.dradenix.mjweather.me.view;

public interface IResetPassView extends IEditPassView {

	void resetPassSuccess();
}
