/*
 * Shows the result page after a password reset, whose only action sends the user to the login
 * screen; the other base-class hooks are left empty.
 */
package com.dradenix.mjweather.me.activity;

import android.view.View;

import com.dradenix.mjweather.NavigationManager;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.me.presenter.DefaultAccountPresenter;

public class AccountResetPassResultActivity extends
		BaseAccountInputActivity<DefaultAccountPresenter> {

	@Override
	protected DefaultAccountPresenter createPresenter() {
		return new DefaultAccountPresenter(this);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_account_reset_pass_result;
	}

	@Override
	protected void setUpView() {
	}

	@Override
	protected void addListener() {
	}

	@Override
	public void onClick(View v) {
	}

	public void clickLogin(View v) {
		// Finishing removes this page, so going back from login does not return here.
		NavigationManager.gotoLogin(AccountResetPassResultActivity.this);
		finish();
	}
}
