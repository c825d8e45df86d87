/*
 * Handles phone-number entry before an SMS code is sent. requestValidateCode first asks the server
 * whether the number is already registered or bound. If it is, the view shows the already-bound
 * hint; otherwise sendSmsCode requests the code. sendSmsCode and sendThirdPartSmsCode send the
 * same request and differ only in which view success method they end with. Each handler shown here
 * hides the loading view its method opened.
 */
package com.dradenix.mjweather.me.presenter;

import android.text.TextUtils;

import com.dradenix.http.ugc.bean.account.SMSCodeByUserIdResultEntity;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.me.AccountApi;
import com.dradenix.mjweather.me.AccountUtils;
import com.dradenix.mjweather.me.SimpleHttpHttpCallback;
import com.dradenix.mjweather.me.view.ILoginBySnsCodeView;
import com.dradenix.mvpframe.delegate.ILoadingCallback;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.entity.IResult;
import com.dradenix.requestcore.entity.MJBaseRespRc;
import com.dradenix.tool.ToastTool;

/**
 * @描述 输入手机号的基类 presenter
 */
public class BaseMobileInputPresenter extends BaseAccountPresenter<AccountApi, ILoginBySnsCodeView> {
    public BaseMobileInputPresenter(ILoginBySnsCodeView v) {
        super(v);
    }


    /**
     * scene and registerType are passed unchanged to getSmsCodeBySnsId.
     */
    public void requestValidateCode(final String mobile, final String snsCode, final int scene, int registerType) {
        mView.showLoading(getResString(R.string.progress_validateing));
        mApi.getSmsCodeBySnsId(mobile, snsCode, scene, registerType, new SimpleHttpHttpCallback<SMSCodeByUserIdResultEntity>(this) {
            @Override
            protected void onResultFailure(IResult result) {
                // The parent handler runs first; the server's description is then toasted only
                // when it is non-empty.
                super.onResultFailure(result);
                mView.hideLoading();
                if (result != null && !TextUtils.isEmpty(result.getDesc())) {
                    ToastTool.showToast(result.getDesc());
                }
            }

            @Override
            protected void onDataReceived(SMSCodeByUserIdResultEntity entity) {
                mView.hideLoading();
                // Registered and bound numbers both end in the same hint. Only a number that is
                // neither gets a code sent, and that second request opens its own loading view.
                if (AccountUtils.isRegistered(entity)) {
                    mView.showMobileHasBeenBindPoint();
                } else if (AccountUtils.isBinded(entity)) {
                    mView.showMobileHasBeenBindPoint();
                } else {
                    sendSmsCode(mobile);
                }
            }

            @Override
            protected void onFailed(MJException e) {
                super.onFailed(e);
                mView.hideLoading();
                // Network failures show a fixed message rather than the exception text.
                ToastTool.showToast("请求失败");
            }
        });
    }

    public void sendSmsCode(String mobile) {
        mView.showLoading(getResString(R.string.progress_sending), 1000L);
        mApi.getValidateCode(mobile, new MJBaseHttpCallback<MJBaseRespRc>() {
            @Override
            protected void onFailed(MJException e) {
                mView.hideLoading();
                ToastTool.showStringRes(R.string.network_exception);
            }

            @Override
            protected void onSuccess(final MJBaseRespRc rc) {
                // A reply that arrived but is not OK has its description toasted and loading
                // hidden at once, with no success callback.
                if (!rc.OK()) {
                    ToastTool.showToast(rc.getDesc());
                    mView.hideLoading();
                    return;
                }
                // The view's success method runs only after the loading view is hidden, so the
                // next screen state is not covered by it.
                mView.hideLoading(new ILoadingCallback() {
                    @Override
                    public void onLoadingHidden() {
                        mView.getValidateCodeSuccess(rc);
                    }
                });

            }
        });
    }

    /**
     * Same request and failure handling as sendSmsCode; only the final view method differs.
     */
    public void sendThirdPartSmsCode(String mobile) {
        mView.showLoading(getResString(R.string.progress_sending), 1000L);
        mApi.getValidateCode(mobile, new MJBaseHttpCallback<MJBaseRespRc>() {
            @Override
            protected void onFailed(MJException e) {
                mView.hideLoading();
                ToastTool.showStringRes(R.string.network_exception);
            }

            @Override
            protected void onSuccess(final MJBaseRespRc rc) {
                if (!rc.OK()) {
                    ToastTool.showToast(rc.getDesc());
                    mView.hideLoading();
                    return;
                }
                mView.hideLoading(new ILoadingCallback() {
                    @Override
                    public void onLoadingHidden() {
                        mView.getValidateCodeSuccessThirdPart(rc);
                    }
                });

            }
        });
    }

    @Override
    protected AccountApi createApi() {
        return new AccountApi();
    }
}
