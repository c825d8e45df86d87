/*
 * Shows the phone number already bound to the account, read by the presenter from the launch
 * intent, and lets the user request a code to change it. The action button opens a dialog naming
 * that number. Confirming asks the presenter for an SMS code, passing the presenter's stored
 * value. When a code is sent, getValidateCodeSuccess opens the code input screen in update-binding
 * mode.
 */
package com.dradenix.mjweather.me.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dradenix.dialog.MJDialog;
import com.dradenix.dialog.control.MJDialogDefaultControl;
import com.dradenix.dialog.type.ETypeAction;
import com.dradenix.mjweather.NavigationManager;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.me.presenter.BindMobileDetailPresenter;
import com.dradenix.mjweather.me.view.IBindMobileDetailView;
import com.dradenix.requestcore.entity.MJBaseRespRc;

/**
 * 绑定手机号详情activity
 */
public class BindMobileDetailActivity extends BaseAccountInputActivity<BindMobileDetailPresenter> implements IBindMobileDetailView{

    private TextView mobileTextView;
    private TextView actionTextView;

    @Override
    protected BindMobileDetailPresenter createPresenter() {
        return new BindMobileDetailPresenter(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_mobile_detail;
    }

    @Override
    protected void addListener() {
        // Only the action button is wired, and it relies on actionTextView being set in setUpView
        // first.
        actionTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only tv_action is handled; there is no default branch, so other ids do nothing.
        switch (v.getId()){
            case R.id.tv_action:
                //发送获取验证码的请求
                MJDialogDefaultControl.Builder builder = new MJDialogDefaultControl.Builder(this);
                builder.setTitleRes(R.string.title_confirm_number);
                // The prompt string and the number are joined with no separator between them.
                builder.setMessage(getString(R.string.mseeage_send_code_to_mobile) + getPresenter().getMobileFromIntent(getIntent()));
                builder.setPositiveTextRes(R.string.dialog_send);
                builder.setNegativeTextRes(R.string.cancel);
                builder.setPositiveCallback(new MJDialogDefaultControl.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MJDialog dialog, @NonNull ETypeAction which) {
                       // The number is read from the activity's intent again at confirm time
                       // rather than being captured when the dialog was built.
                       getPresenter().requestSmsCode(getPresenter().getMobileFromIntent(BindMobileDetailActivity.this.getIntent()),
                           getPresenter().getStoredValue());
                    }
                });
                // No callback is set for the cancel button, so it sends no request.
                MJDialog dialog = builder.build();
                dialog.show();
                break;
        }
    }

    @Override
    protected void setUpView() {
        mobileTextView = (TextView) findViewById(R.id.tv_mobile);
        actionTextView = (TextView) findViewById(R.id.tv_action);
        String mobileNumber = getPresenter().getMobileFromIntent(getIntent());
        mobileTextView.setText(mobileNumber);
    }

    /**
     * A notice-only dialog: no button text or callbacks are set on it here.
     */
    public void showMobileHasBeenBindPoint() {
        MJDialogDefaultControl.Builder builder = new MJDialogDefaultControl.Builder(this);
        builder.setTitleRes(R.string.text_point);
        builder.setMessageRes(R.string.bind_phone_has_been_binded);
        MJDialog dialog = builder.build();
        dialog.show();
    }

    @Override
    public void getValidateCodeSuccess(MJBaseRespRc respRc) {
        // Uses the update-binding pending type, unlike BindMobileActivity's bind type, so the code
        // screen is opened for replacing a number.
        NavigationManager.toInputSnsCode(this, getPresenter().getMobileFromIntent(getIntent()), InputSnsCodeActivity.PENDING_TYPE_FOR_UPDATE_BIND_PHONE);
    }

}
