/*
 * Provides the login flow shared by account presenters: a login reply is checked and kept, the
 * user's profile is fetched, and both are saved locally on background tasks. Each step reports to
 * the view rather than calling the next one. createLoginCallback reports onLoginSuccess,
 * fetchUserInfo reports getUserInfoSuccess, and saveLoginInfo and saveUserInfo write storage and
 * then report back. Subclasses supply buildUserInfo, which turns the fetched entity into the
 * stored record or returns null to skip saving. isNewAccount depends on loginResult, which only a
 * successful login callback sets.
 */
package com.dradenix.mjweather.me.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.account.data.UserInfo;
import com.dradenix.account.data.UserInfoSQLiteManager;
import com.dradenix.credit.CreditTaskHelper;
import com.dradenix.credit.CreditTaskType;
import com.dradenix.credit.util.CreditSharedPref;
import com.dradenix.http.cs.UserCreditRequest;
import com.dradenix.http.cs.entity.UserCreditResp;
import com.dradenix.http.ugc.bean.account.LoginResultEntity;
import com.dradenix.http.ugc.bean.account.UserInfoEntity;
import com.dradenix.mjweather.me.AccountApi;
import com.dradenix.mjweather.me.AccountUtils;
import com.dradenix.mjweather.me.SimpleHttpHttpCallback;
import com.dradenix.mjweather.me.view.ILoginView;
import com.dradenix.mjweather.setting.LoginTypeKey;
import com.dradenix.mvpframe.delegate.ILoadingCallback;
import com.dradenix.preferences.AccountPrefer;
import com.dradenix.preferences.DefaultPrefer;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJToEntityRequest;
import com.dradenix.requestcore.entity.IResult;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.preferences.core.BasePreferences;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.ThreadType;
import com.dradenix.tool.thread.task.MJAsyncTask;
import com.umeng.analytics.MobclickAgent;

/**
 * <p>
 * 登录相关页面都需要的逻辑:
 * <p>
 * 1.登入成功;
 * <p>
 * 2.获取登入的用户的信息;
 * <p>
 * 3.将用户的信息保存到本地;
 *
 */
public abstract class LoginPresenter<V extends ILoginView> extends BaseAccountPresenter<AccountApi, V> {
	protected UserInfoSQLiteManager userInfoDb;
	/**
	 * Holds the last OK login reply. It stays null until a login callback succeeds, and
	 * isNewAccount throws while it is null.
	 */
	private LoginResultEntity loginResult;

	public LoginPresenter(V view) {
		super(view);
		this.userInfoDb = UserInfoSQLiteManager.getInstance(getContext());
	}

	public String getSavedUsername() {
		return AccountPrefer.getInstance().getHistoryLoginName();
	}

	/**
	 * showError only controls whether the description of a not-OK reply is toasted. loginType is
	 * handed unchanged to onLoginSuccess.
	 */
	protected MJBaseHttpCallback<LoginResultEntity> createLoginCallback(final boolean showError, final int loginType) {
		return new MJBaseHttpCallback<LoginResultEntity>() {
			@Override
			protected void onSuccess(LoginResultEntity loginResultEntity) {
				if (!loginResultEntity.OK()) {
					if (showError) {
						ToastTool.showMessage(loginResultEntity.getDesc());
					}
					// A not-OK reply reuses onFailed(null), so the view hides loading and gets
					// onLoginFailed exactly as on a network error.
					onFailed(null);
					return;
				}
				loginResult = loginResultEntity;
				mView.onLoginSuccess(loginResultEntity, loginType);
			}

			@Override
			protected void onFailed(MJException e) {
				mView.hideLoading();
				mView.onLoginFailed();
			}
		};
	}

	/**
	 * On data, the view receives the profile with the same loginType, but only after the loading
	 * indicator has been hidden. Result failures and network failures both hide loading and toast
	 * a message.
	 */
	public void fetchUserInfo(int userId, String accountKey, String url, final int loginType) {
		mApi.getUserInfo(userId, accountKey, url, new SimpleHttpHttpCallback<UserInfoEntity>(this) {
			@Override
			protected void onResultFailure(IResult result) {
				super.onResultFailure(result);
				mView.hideLoading();
				if (result != null && !TextUtils.isEmpty(result.getDesc())) {
					ToastTool.showMessage(result.getDesc());
				}
			}

			@Override
			protected void onDataReceived(final UserInfoEntity userInfo) {
				mView.hideLoading(new ILoadingCallback() {
					@Override
					public void onLoadingHidden() {
						mView.getUserInfoSuccess(userInfo, loginType);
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

	@Override
	protected AccountApi createApi() {
		return new AccountApi();
	}

	public boolean isNewAccount() {
		if (loginResult == null) {
			throw new RuntimeException("before use this method,please make sure you have  execute loginBySnsCode");
		}
		return AccountUtils.isFirstLogin(loginResult);

	}

	/**
	 * Runs a blocking request, so it is called from the background task in saveLoginInfo. It
	 * returns early when there is no account id or no context. Any exception is logged and not
	 * rethrown.
	 */
	private void fetchCreditPoints(Context context, String accountId) {
		if (TextUtils.isEmpty(accountId)) {
			// 需要用户登陆后才能获取积分
			return;
		}

		if (context == null) {
			return;
		}

		try {
			MJToEntityRequest<UserCreditResp> rc = new UserCreditRequest(accountId);
			BasePreferences book = new CreditSharedPref(context);

			UserCreditResp result = rc.executeSync();
			if (result == null) {
				MJLogger.warn("LoginPresenter", " login get credit failed : null");
			} else {
				// 服务器没有积分记录时本地保存为 -1
				if (result.OK()) {
					int userCredit = result.count;
					// A count of 0 or below is stored as -1, while a reply that is not OK leaves
					// the stored value untouched. For example, a count of 12 stores 12 and a count
					// of 0 stores -1.
					if (userCredit > 0) {
						book.setInt(CreditSharedPref.KeyConstant.USER_CREDIT, userCredit);
					} else {
						MJLogger.warn("LoginPresenter", " login get credit failed: no point return from server");
						book.setInt(CreditSharedPref.KeyConstant.USER_CREDIT, -1);
					}
				} else {
					MJLogger.warn("LoginPresenter", " login get credit failed:");
				}
			}
		} catch (Exception e) {
			MJLogger.error("LoginPresenter", e);
		}
	}

	public void clearAccount() {
		AccountProvider.getInstance().notifyLogout();
	}

	public void saveUsername(String account) {
		AccountPrefer.getInstance().setHistoryLoginName(account);
            MJLogger.info("LoginPresenter", "保存历史登录信息成功 username is " + account);
	}

	/**
	 * On a background thread, writes the login reply, or clears the account when the reply is
	 * null, and then fetches credit points. doInBackground always returns TRUE, so onPostExecute
	 * calls saveLoginInfoSuccess.
	 */
	public void saveLoginInfo(final LoginResultEntity result, final int loginType) {
		new MJAsyncTask<Void, Void, Boolean>(ThreadPriority.NORMAL) {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(Void... voids) {
				if (result != null) {
					saveLoginResult(result);
				} else {
					clearAccount();
				}

				// Credit points are fetched only when the reply carries a non-empty sns_id, which
				// is used as the account id.
				if (result != null && !TextUtils.isEmpty(result.sns_id)) {
					fetchCreditPoints(getContext(), result.sns_id);
				}
				return Boolean.TRUE;
			}

			@Override
			protected void onPostExecute(Boolean success) {
				super.onPostExecute(success);
				if (success) {
					mView.saveLoginInfoSuccess(result, loginType);
                    MJLogger.info("LoginPresenter", "save user info to local success");
				}
			}
		}.execute(ThreadType.NORMAL_THREAD, new Void[0]);

	}


	/**
	 * Builds the stored record through the subclass. A null record skips storage and reports
	 * saveUserInfoSuccess(null) straight away.
	 */
	public void saveUserInfo(UserInfoEntity userInfoEntity, final int loginType) {
		final UserInfo userInfo = buildUserInfo(userInfoEntity);
		if (userInfo == null) {
			mView.saveUserInfoSuccess(null);
			return;
		}
        MJLogger.info("LoginPresenter", userInfo.toString());
		new MJAsyncTask<Void, Void, Boolean>(ThreadPriority.NORMAL) {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(Void... voids) {
				userInfoDb.saveUserInfo(userInfo);
				// The login type is written under two keys: a LoginTypeKey and the LOGIN_TYPE
				// constant.
				new DefaultPrefer().putInt(new LoginTypeKey(), loginType);
				new DefaultPrefer().putInt(DefaultPrefer.KeyConstant.LOGIN_TYPE, loginType);
				return Boolean.TRUE;
			}

			@Override
			protected void onPostExecute(Boolean success) {
				super.onPostExecute(success);
				if (success) {
					mView.saveUserInfoSuccess(userInfo);
					mView.showLoginSuccessTip();
					// Errors from the credit tasks are logged here, so they cannot stop the
					// analytics sign-in below.
					try {
						CreditTaskHelper.completeTaskWithFlag(getContext(), CreditTaskType.REGISTER_LOGIN, null, false);
						CreditTaskHelper.handlePendingTasks(getContext());
					} catch (Exception e) {
						MJLogger.error("LoginPresenter", e);
					}
					// Type 0 signs in the analytics profile by sns_id alone. Other types also pass
					// the provider label from getSnsName.
					if (loginType == 0) {
						MobclickAgent.onProfileSignIn(userInfo.sns_id);
					} else {
						MobclickAgent.onProfileSignIn(getSnsName(loginType), userInfo.sns_id);
					}
				}
			}
		}.execute(ThreadType.NORMAL_THREAD, new Void[0]);
	}

	abstract UserInfo buildUserInfo(UserInfoEntity userInfoEntity);

	/**
	 * Maps a login type to a provider label. Types without a case, 0 and 7 among them, keep the
	 * default label.
	 */
	private String getSnsName(int loginType) {
		String name = "Moji";
		switch (loginType) {
		case 1:
			name = "Sina";
			break;
		case 6:
			name = "Weixin";
			break;
		case 2:
			name = "Tencent";
			break;
		case 3:
			name = "Facebook";
			break;
		case 4:
			name = "Twtter";
			break;
		case 5:
			name = "Kakao";
			break;
		case 8:
			name = "Xiaomi";
			break;
		}
		return name;
	}

}
