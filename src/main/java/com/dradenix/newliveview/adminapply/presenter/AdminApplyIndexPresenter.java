/*
 * Loads, for one city, the admin-application description and the user's current application
 * status, and reports each result to the screen through AdminApplyIndexPresenterCallback. The two
 * requests share the requesting flag, so while either is in flight any further call to either one
 * returns at once. The flag is cleared on both success and error. The status lookup uses its own
 * lazily created LoadingViewDelegate and toasts its errors, while the description lookup sends
 * progress and error states to the callback.
 */
package com.dradenix.newliveview.adminapply.presenter;

import android.content.Context;

import androidx.annotation.NonNull;

import com.dradenix.base.MJPresenter;
import com.dradenix.dialog.LoadingViewDelegate;
import com.dradenix.http.snsforum.CityAdminApplyDescriptionRequest;
import com.dradenix.http.snsforum.GetCityAdminApplyStatusRequest;
import com.dradenix.http.snsforum.entity.CityAdminApplyDescriptionResult;
import com.dradenix.http.snsforum.entity.GetCityAdminApplyStatusResult;
import com.dradenix.newliveview.R;
import com.dradenix.requestcore.MJSimpleCallback;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ToastTool;

/**
 * 申请管理员首页
 */

public class AdminApplyIndexPresenter extends MJPresenter<AdminApplyIndexPresenter.AdminApplyIndexPresenterCallback> {
	private Context context;

	private LoadingViewDelegate loadingDelegate;
	private boolean requesting;     //网络请求

	public AdminApplyIndexPresenter(Context context, AdminApplyIndexPresenterCallback presenterCallback) {
		super(presenterCallback);
		this.context = context;
	}

	/**
	 * 申请管理员之前查询状态
	 *
	 * @param cityId
	 */

	public void loadApplyStatus(long cityId) {
		// Drops a second tap while any request from this presenter is still running.
		if (requesting) {
			return;
		}
		// 无网络
		if (!DeviceTool.isNetworkAvailable()) {
			ToastTool.showStringRes(R.string.no_network);
			return;
		}
		requesting = true;
		// Created on first use and reused for later status lookups.
		if (loadingDelegate == null) {
			loadingDelegate = new LoadingViewDelegate(context);
		}
		loadingDelegate.show(DeviceTool.getString(R.string.loading));
		GetCityAdminApplyStatusRequest getCityAdminApplyStatusRequest = new GetCityAdminApplyStatusRequest(cityId);
		getCityAdminApplyStatusRequest.execute(new MJSimpleCallback<GetCityAdminApplyStatusResult>() {
			@Override
			protected void onError(int errorCode, @NonNull String errorMessage) {
				// Cleared before anything else, so the next tap can start a new lookup.
				requesting = false;
				loadingDelegate.dismiss();
				ToastTool.showMessage(errorMessage);
			}

			@Override
			protected void onSuccess(GetCityAdminApplyStatusResult result) {
				requesting = false;
				loadingDelegate.dismiss();
				callback.showApplyStatus(result);
			}
		});
	}

	/**
	 * 查询头部描述文本
	 *
	 * @param cityId
	 */

	public void loadApplyDescription(long cityId) {
		if (requesting) {
			return;
		}
		//无网络
		if (!DeviceTool.isNetworkAvailable()) {
			// Unlike the status lookup, which only toasts, this case shows a no-network screen
			// that has a retry.
			callback.showNoNetworkError();
			return;
		}
		requesting = true;
		callback.showProgress();
		CityAdminApplyDescriptionRequest request = new CityAdminApplyDescriptionRequest(cityId);
		request.execute(new MJSimpleCallback<CityAdminApplyDescriptionResult>() {

			@Override
			protected void onError(int errorCode, @NonNull String errorMessage) {
				requesting = false;
				callback.hideProgress();
				ToastTool.showMessage(errorMessage);
				// Network is checked again after the failure to choose between the no-network
				// screen and the generic error screen. Both paths also toast the server message.
				if (DeviceTool.isNetworkAvailable()) {
					callback.showLoadError();
				} else {
					callback.showNoNetworkError();
				}
			}

			@Override
			protected void onSuccess(CityAdminApplyDescriptionResult result) {
				requesting = false;
				callback.hideProgress();
				callback.showApplyDescription(result);
			}
		});
	}

	public interface AdminApplyIndexPresenterCallback extends MJPresenter.ICallback {
		void showNoNetworkError();

		void showLoadError();

		void showProgress();

		void hideProgress();

		void showApplyDescription(CityAdminApplyDescriptionResult result);

		void showApplyStatus(GetCityAdminApplyStatusResult result);
	}
}
