/*
 * Checks that a re-entered email matches the first entry before moving on to binding.
 */
package com.dradenix.mjweather.me.presenter;

import android.text.TextUtils;

import com.dradenix.mjweather.R;
import com.dradenix.mjweather.me.AccountApi;
import com.dradenix.mjweather.me.view.IUpdateEmailView;

public class UpdateEmailPresenter extends BaseAccountPresenter<AccountApi, IUpdateEmailView> {

	public UpdateEmailPresenter(IUpdateEmailView view) {
		super(view);
	}

	@Override
	protected AccountApi createApi() {
		return new AccountApi();
	}

	/**
	 * An empty second entry shows the unknown-exception message, and a mismatch shows an inline
	 * message. Only an exact, case-sensitive match opens the bind view.
	 */
	public void checkEmailMatch(String firstEmail, String secondEmail) {
		if (TextUtils.isEmpty(secondEmail)) {
			mView.onErrorShow(getResString(R.string.unknow_exception));
		} else if (!firstEmail.equals(secondEmail)) {
			mView.onErrorShow("你输入的邮箱不一致");
		} else {
			mView.gotoBindEmailView();
		}
	}
}
