/*
 * Gives the base account presenter a fresh AccountApi for a generic account input view, and adds
 * no logic of its own.
 */
package com.dradenix.mjweather.me.presenter;

import com.dradenix.mjweather.me.AccountApi;
import com.dradenix.mjweather.me.view.IBaseAccountInputView;

public class DefaultAccountPresenter extends BaseAccountPresenter<AccountApi, IBaseAccountInputView> {
	public DefaultAccountPresenter(IBaseAccountInputView view) {
		super(view);
	}

	@Override
	protected AccountApi createApi() {
		return new AccountApi();
	}
}
