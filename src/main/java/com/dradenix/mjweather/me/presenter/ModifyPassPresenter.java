/*
 * Changes the signed-in user's password. verifyOldPassword passes the typed old password through
 * encryptPassword and compares it with the value stored locally for the current account.
 * changePassword sends both encrypted values to the server. Only after an OK reply is the new
 * encrypted value written to the local database on a background thread, after which the view gets
 * updateUserPasswordSuccess.
 */
package com.dradenix.mjweather.me.presenter;

import android.text.TextUtils;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.account.data.UserInfo;
import com.dradenix.account.data.UserInfoSQLiteManager;
import com.dradenix.mjweather.me.view.IModifyPassView;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.entity.MJBaseRespRc;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.ThreadType;
import com.dradenix.tool.thread.task.MJAsyncTask;

public class ModifyPassPresenter extends BasePassEditPresenter<IModifyPassView> {
	protected UserInfoSQLiteManager userInfoDb;
	/**
	 * Account key read once, at construction. Every database lookup and update here uses it, so a
	 * later account switch is not picked up.
	 */
	private String currentAccount;

	public ModifyPassPresenter(IModifyPassView view) {
		super(view);
		this.userInfoDb = UserInfoSQLiteManager.getInstance(getContext());
		currentAccount = AccountProvider.getInstance().getAccountKey();
	}

	private void saveNewPassword(final String newPassword) {
		new MJAsyncTask<Void, Void, Boolean>(ThreadPriority.NORMAL) {

			@Override
			protected Boolean doInBackground(Void... voids) {
				boolean success = userInfoDb.updatePassword(currentAccount, newPassword);
				return success;
			}

			@Override
			protected void onPostExecute(Boolean success) {
				super.onPostExecute(success);
				if (success) {
					mView.updateUserPasswordSuccess(newPassword);
				}
			}
		}.execute(ThreadType.NORMAL_THREAD, new Void[0]);
	}

	/**
	 * Returns true when the stored password is empty or equals the encrypted input. A mismatch
	 * shows an error and returns false. When no record exists for the account, it returns false
	 * without showing an error.
	 */
	public boolean verifyOldPassword(String oldPassword) {
		if (TextUtils.isEmpty(oldPassword)) {
			mView.onErrorShow("原密码不能为空", 1);
			return false;
		} else {
			String origPassEncr = encryptPassword(oldPassword);
			UserInfo userInfo = userInfoDb.getUserInfo(currentAccount);
			boolean isFb = false;
			if (userInfo != null) {
				String storagePassEncr = userInfo.password;
				if (TextUtils.isEmpty(storagePassEncr)) {
					isFb = true;
				} else if (storagePassEncr.equals(origPassEncr)) {
					isFb = true;
				} else {
					isFb = false;
					mView.onErrorShow("原始密码输入不正确", 1);
				}
			}
			return isFb;
		}
	}

	public void changePassword(String oldPassword, String newPassword) {
		mView.showLoading("请稍等...");
		// Both values go through encryptPassword before sending. The encrypted new value is also
		// what gets stored locally, which matches how verifyOldPassword compares.
		oldPassword = encryptPassword(oldPassword);
		newPassword = encryptPassword(newPassword);
		final String finalNewPassword = newPassword;
		mApi.modifyPassword(oldPassword, newPassword, new MJBaseHttpCallback<MJBaseRespRc>() {
			@Override
			protected void onFailed(MJException e) {
				mView.hideLoading();
				ToastTool.showMessage(e.getMessage());
			}

			@Override
			protected void onSuccess(MJBaseRespRc mjBaseRespRc) {
				mView.hideLoading();
				if (mjBaseRespRc != null && mjBaseRespRc.OK()) {
					mView.showResetPassSuc();
					saveNewPassword(finalNewPassword);
				} else if (mjBaseRespRc != null) {
					mView.onErrorShow(mjBaseRespRc.getDesc(), 1);
				}
			}
		});
	}

}
