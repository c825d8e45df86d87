/*
 * Presenter for the password-update view; the base class is given the view, and createApi supplies
 * a fresh AccountApi each time it is called.
 */
package com.dradenix.mjweather.me.presenter;

import com.dradenix.mjweather.me.AccountApi;
import com.dradenix.mjweather.me.view.IUpdatePassView;

public class UpdatePassPresenter extends BaseAccountPresenter<AccountApi, IUpdatePassView> {

	public UpdatePassPresenter(IUpdatePassView view) {
		super(view);
	}

	@Override
	protected AccountApi createApi() {
		return new AccountApi();
	}
}
