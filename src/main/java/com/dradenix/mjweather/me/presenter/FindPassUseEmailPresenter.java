/*
 * Sends a password-reset email and turns the server's reply into feedback on the view.
 * sendResetEmail shows a loading state and calls the account API. When the reply arrives it hides
 * the loading state: a body of "0" reports success, and any other body is parsed as an integer
 * code that showEmailErrorCode maps to a message. A network failure only hides the loading
 * indicator.
 */
package com.dradenix.mjweather.me.presenter;

import com.dradenix.mjweather.R;
import com.dradenix.mjweather.me.AccountApi;
import com.dradenix.mjweather.me.view.IFindPassUseEmailView;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJException;

public class FindPassUseEmailPresenter extends BaseAccountPresenter<AccountApi, IFindPassUseEmailView> {
	public FindPassUseEmailPresenter(IFindPassUseEmailView view) {
		super(view);
	}

	/**
	 * Any code without its own case falls to the unknown-exception message, including the -1
	 * passed for an unparsable reply.
	 */
	public void showEmailErrorCode(int ret) {
		switch (ret) {
		case 1:
			mView.onErrorShow("参数错误");
			break;
		case 2:
			mView.onErrorShow(getResString(R.string.account_not_exist));
			break;
		case 3:
			mView.onErrorShow(getResString(R.string.account_repeat));
			break;
		case 20:
			mView.onErrorShow(getResString(R.string.error_server_exception));
			break;
		case 30:
			mView.onErrorShow(getResString(R.string.account_illegal));
			break;
		default:
			mView.onErrorShow(getResString(R.string.unknow_exception));
			break;
		}
	}

	@Override
	protected AccountApi createApi() {
		return new AccountApi();
	}

	public void sendResetEmail(String email) {
		mView.showLoading("请稍等...");
		mApi.sendEmailForFindPass(email, new MJBaseHttpCallback<String>() {
			@Override
			protected void onSuccess(String response) {
				mView.hideLoading();
				if ("0".equals(response)) {
					mView.sendEmailSuccess();
				} else {
					try {
						// A body such as "abc" fails to parse, so the catch passes -1 and the
						// default message is shown.
						int result = Integer.parseInt(response);
						showEmailErrorCode(result);
					} catch (Exception e) {
						showEmailErrorCode(-1);
					}
				}
			}

			@Override
			protected void onFailed(MJException e) {
				mView.hideLoading();
			}
		});
	}
}
