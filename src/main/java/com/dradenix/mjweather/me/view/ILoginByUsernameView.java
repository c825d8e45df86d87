/*
 * Login view for username sign-in that can also clear the error state it shows.
 */
package com.dradenix.mjweather.me.view;

public interface ILoginByUsernameView extends ILoginView {
	void clearErrorView();
}
