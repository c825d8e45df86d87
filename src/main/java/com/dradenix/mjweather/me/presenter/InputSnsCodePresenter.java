/*
 * Drives phone-number binding by SMS code: requesting a code, checking a code against a number,
 * binding a number to the signed-in account, and logging in with a code for a social account. A
 * successful bind is recorded by a background task that updates the stored mobile for the current
 * user id. The view hears the result only after its loading indicator has been hidden. bindMobile
 * keeps the number in pendingMobile before the login call, so that buildUserInfo, reached later
 * through saveUserInfo, can use it as the account name.
 */
package com.dradenix.mjweather.me.presenter;

import android.text.TextUtils;

import com.dradenix.account.data.UserInfo;
import com.dradenix.account.data.UserInfoSQLiteManager;
import com.dradenix.http.ugc.bean.account.UserInfoEntity;
import com.dradenix.http.ugc.bean.account.ValidateResultEntity;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.me.AccountUtils;
import com.dradenix.mjweather.me.SimpleHttpHttpCallback;
import com.dradenix.mjweather.me.view.IInputSnsCodeView;
import com.dradenix.mvpframe.delegate.ILoadingCallback;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.entity.IResult;
import com.dradenix.requestcore.entity.MJBaseRespRc;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.ThreadType;
import com.dradenix.tool.thread.task.MJAsyncTask;

public class InputSnsCodePresenter extends LoginPresenter<IInputSnsCodeView> {
	/**
	 * Holds the number from the latest bindMobile call. It stays null until then, and while it is
	 * empty buildUserInfo returns null.
	 */
	private String pendingMobile;
	private UserInfoSQLiteManager userInfoDb2;

	public InputSnsCodePresenter(IInputSnsCodeView view) {
		super(view);
		userInfoDb2 = UserInfoSQLiteManager.getInstance(getContext());
	}

	/**
	 * Runs the database update off the main thread, then hides the loading indicator. Success or
	 * failure is reported from inside the hide callback, so the view reacts only after the
	 * indicator is gone.
	 */
	private void saveMobileToLocalDb(final String mobile) {
		new MJAsyncTask<Void, Void, Boolean>(ThreadPriority.NORMAL) {

			@Override
			protected Boolean doInBackground(Void... voids) {
				String userId = new ProcessPrefer().getUserId();
				boolean success = userInfoDb2.updateMobile(userId, mobile);
				return success;
			}

			@Override
			protected void onPostExecute(final Boolean success) {
				super.onPostExecute(success);
				mView.hideLoading(new ILoadingCallback() {
					@Override
					public void onLoadingHidden() {
						if (success) {
							mView.bindPhoneSuccess(mobile);
						} else {
							mView.saveUserMobileInfoToLocalDBFail();
						}
					}
				});
			}
		}.execute(ThreadType.NORMAL_THREAD, new Void[0]);
	}

	@Override
	public UserInfo buildUserInfo(UserInfoEntity userInfoEntity) {
		if (TextUtils.isEmpty(pendingMobile)) {
			return null;
		}
		UserInfo userInfo = AccountUtils.toUserInfo(userInfoEntity);
		userInfo.account = pendingMobile;
		return userInfo;
	}

	public void validateMobileCode(final String mobile, String smsCode) {
		mView.showLoading(getResString(R.string.progress_validateing), 1000L);
		// On success the loading indicator stays up until saveMobileToLocalDb hides it. A result
		// failure shows the server description, when there is one, as a validation error.
		mApi.bindPhone(mobile, smsCode, new SimpleHttpHttpCallback<MJBaseRespRc>(this) {
			@Override
			protected void onResultFailure(IResult result) {
				if (result != null) {
					mView.validateMobileFail(result.getDesc());
				}
				mView.hideLoading();
			}

			@Override
			protected void onDataReceived(MJBaseRespRc data) {
				saveMobileToLocalDb(mobile);
			}

			@Override
			protected void onFailed(MJException e) {
				super.onFailed(e);
				mView.hideLoading();
				ToastTool.showMessage("请求失败");
			}
		});
	}

	public void sendValidateCode(String mobile) {
		mView.showLoading(getResString(R.string.progress_sending));
		mApi.getValidateCode(mobile, new MJBaseHttpCallback<MJBaseRespRc>() {
			@Override
			protected void onFailed(MJException e) {
				mView.hideLoading();
			}

			@Override
			protected void onSuccess(MJBaseRespRc mjBaseRespRc) {
				// A reply that arrives but is not OK is toasted and then routed through
				// onFailed(null), so loading is hidden the same way as on a network failure.
				if (!mjBaseRespRc.OK()) {
					ToastTool.showMessage(mjBaseRespRc.getDesc());
					onFailed(null);
				} else {
					mView.hideLoading();
					mView.getValidateCodeSuccess(mjBaseRespRc);
				}
			}
		});
	}

	public void bindMobile(String mobile, String smsCode, String snsId) {
		pendingMobile = mobile;

		mView.showLoading(getResString(R.string.progress_validateing), 1000L);
		
		// The true flag makes the shared login callback toast the server description when the
		// login reply is not OK.
		mApi.loginBySmsCode(mobile, smsCode, snsId, createLoginCallback(true, 0));
	}

	public void checkMobileAvailable(final String mobile, String smsCode) {
		mView.showLoading(getResString(R.string.progress_validateing), 1000L);
		// On data, once loading is hidden, is_available decides between validateMobileSuccess and
		// validateMobileFail(null).
		mApi.validate(mobile, smsCode, new SimpleHttpHttpCallback<ValidateResultEntity>(this, false) {
			@Override
			protected void onResultFailure(IResult result) {
				super.onResultFailure(result);
				mView.hideLoading();
				if (result != null && !TextUtils.isEmpty(result.getDesc())) {
					ToastTool.showMessage(result.getDesc());
				}
			}

			@Override
			protected void onDataReceived(final ValidateResultEntity result) {
				mView.hideLoading(new ILoadingCallback() {
					@Override
					public void onLoadingHidden() {
						if (result.is_available) {
							mView.validateMobileSuccess();
						} else {
							mView.validateMobileFail(null);
						}
					}
				});
			}

			@Override
			protected void onFailed(MJException e) {
				super.onFailed(e);
				mView.hideLoading();
				ToastTool.showMessage("请求失败");
			}
		});
	}
}
