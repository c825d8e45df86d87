/*
 * Account input view for password editing, with a callback to clear shown errors.
 */
package com.dradenix.mjweather.me.view;

public interface IEditPassView extends IBaseAccountInputView {
	void clearErrorView();
}
