/*
 * Resets a password using an account and a validation code. The new password passes through
 * encryptPassword before the API call. Only the success path is overridden here: it hides loading
 * and reports resetPassSuccess.
 */
package com.dradenix.mjweather.me.presenter;

import com.dradenix.mjweather.me.SimpleHttpHttpCallback;
import com.dradenix.mjweather.me.view.IResetPassView;
import com.dradenix.requestcore.entity.MJBaseRespRc;

public class ResetPassPresenter extends BasePassEditPresenter<IResetPassView> {
	public ResetPassPresenter(IResetPassView view) {
		super(view);
	}

	public void resetPassword(String account, String validateCode, String newPassword) {
		mView.showLoading();
		newPassword = encryptPassword(newPassword);
		mApi.resetPassword(account, newPassword, validateCode, new SimpleHttpHttpCallback<MJBaseRespRc>(this) {

			@Override
			protected void onDataReceived(MJBaseRespRc data) {
				mView.hideLoading();
				mView.resetPassSuccess();
			}
		});
	}
}
