/*
 * Phone-binding view contract that adds nothing to the shared account input callbacks.
 */
package com.dradenix.mjweather.me.view;

public interface IBindPhoneView extends IBaseAccountInputView {
	;
}
