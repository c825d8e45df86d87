/*
 * Requests an SMS code for binding a mobile number. It sends the number and sns code with scene
 * and register type fixed at 0, and hands the server's entity straight to the view. It makes none
 * of the registered-or-bound checks that BaseMobileInputPresenter makes. Both failure handlers
 * hide loading and toast a message.
 */
package com.dradenix.mjweather.me.presenter;

import android.text.TextUtils;

import com.dradenix.http.ugc.bean.account.SMSCodeByUserIdResultEntity;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.me.AccountApi;
import com.dradenix.mjweather.me.SimpleHttpHttpCallback;
import com.dradenix.mjweather.me.view.IBindMobileDetailView;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.entity.IResult;
import com.dradenix.tool.ToastTool;

public class BindMobileDetailPresenter extends BaseAccountPresenter<AccountApi, IBindMobileDetailView> {

    public BindMobileDetailPresenter(IBindMobileDetailView v) {
        super(v);
    }

    @Override
    protected AccountApi createApi() {
        return new AccountApi();
    }

    public void requestSmsCode(String mobile, String snsCode) {
        mView.showLoading(getResString(R.string.progress_sending));

        // Unlike requestValidateCode, the caller does not choose scene and register type here;
        // both are 0.
        mApi.getSmsCodeBySnsId(mobile, snsCode, 0, 0, new SimpleHttpHttpCallback<SMSCodeByUserIdResultEntity>(this) {
            @Override
            protected void onResultFailure(IResult result) {
                super.onResultFailure(result);
                mView.hideLoading();
                // The server description is toasted only when present; otherwise the failure shows
                // nothing once loading hides.
                if (result != null && !TextUtils.isEmpty(result.getDesc())) {
                    ToastTool.showToast(result.getDesc());
                }
            }

            @Override
            protected void onDataReceived(SMSCodeByUserIdResultEntity entity) {
                mView.hideLoading();
                mView.getValidateCodeSuccess(entity);
            }

            @Override
            protected void onFailed(MJException e) {
                super.onFailed(e);
                mView.hideLoading();
                ToastTool.showToast("请求失败");
            }
        });
    }
}
