/*
 * Lets the user change their password or reach password recovery. Confirming trims both inputs,
 * refuses a new password equal to the old one and clears earlier errors. It calls changePassword
 * on the presenter only after both verifyOldPassword and checkPasswordLength pass, and
 * updateUserPasswordSuccess then shows a toast and closes the screen. The forgot-password link
 * goes straight to phone or email recovery when only one contact is usable, and otherwise asks
 * through a two-option dialog.
 */
package com.dradenix.mjweather.me.activity;

import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.account.data.UserInfo;
import com.dradenix.dialog.MJDialog;
import com.dradenix.dialog.control.MJDialogRadioTwoControl;
import com.dradenix.dialog.type.ETypeRadio;
import com.dradenix.mjweather.NavigationManager;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.me.presenter.ModifyPassPresenter;
import com.dradenix.mjweather.me.view.IModifyPassView;
import com.dradenix.tool.ToastTool;

/**
 * Function: 修改密码页面
 */
public class ModifyPassActivity extends BasePassEditActivity<ModifyPassPresenter> implements IModifyPassView {

    @Override
    protected ModifyPassPresenter createPresenter() {
        return new ModifyPassPresenter(this);
    }

    @Override
    protected void addListener() {
        super.addListener();
        // The forget-password view also gets this activity as its listener, so onClick must handle
        // its id.
        forgetPasswordView.setOnClickListener(this);
    }

    @Override
    public void clearErrorView() {
        oldPasswordErrorView.setText("");
        newPasswordErrorView.setText("");
    }


    @Override
    public void onClick(final View v) {
        int id = v.getId();
        if (id == R.id.tv_action) { //确定修改
                // Trimming means surrounding spaces are ignored, so " abc " and "abc" count as the
                // same password.
                String oldPassword = oldPasswordInput.getText().toString().trim();
                String newPassword = newPasswordInput.getText().toString().trim();
                {
                    // The comparison is case-sensitive: Abc123 and abc123 pass this check.
                    if (oldPassword.equals(newPassword)) {
                        onErrorShow(getString(R.string.setting_reset_password), 1);
                        return;
                    }
                }
                getPresenter().clearError();
                // Each presenter check returns false to stop here, so no request is made unless
                // both pass.
                if (!getPresenter().verifyOldPassword(oldPassword)) {
                    return;
                }
                if (!getPresenter().checkPasswordLength(newPassword)) {
                    return;
                }
                getPresenter().changePassword(oldPassword, newPassword);
        } else if (id == R.id.tv_password_forget) { //忘记密码
                UserInfo userInfo = AccountProvider.getInstance().getUserInfo();
                // A missing email sends the user to phone recovery, and a present email with a
                // missing mobile sends them to email recovery. When both are empty the phone
                // branch wins because it is tested first. A null userInfo, or both contacts
                // present, falls through to the dialog.
                if (userInfo != null && TextUtils.isEmpty(userInfo.email)) {
                    NavigationManager.gotoFindPassByPhone(this);
                } else if (userInfo != null && TextUtils.isEmpty(userInfo.mobile)) {
                    NavigationManager.gotoFindPassByEmail(this);
                } else {
                    MJDialogRadioTwoControl.Builder builder = new MJDialogRadioTwoControl.Builder(this);
                    // The texts, colours, backgrounds and callbacks are parallel: index 0 and the
                    // first callback mean phone, and index 1 and the second callback mean email.
                    int[] texts = new int[]{R.string.setting_phone_find_password, R.string.setting_phone_find_password_by_email};
                    builder.setTexts(texts);
                    int[] textColor = new int[]{R.color.setting_color_first, R.color.setting_color_first};
                    builder.setTextColorRes(textColor);
                    int[] background = new int[]{R.drawable.find_pass_phone_selector, R.drawable.find_pass_email_selector};
                    builder.setBackgroundRes(background);
                    builder.setOneCallback(new MJDialogRadioTwoControl.SingleRadioButtonCallback() {

                        @Override
                        public void onSelected(@NonNull final MJDialog dialog, @NonNull final ETypeRadio eTypeRadio) {
                            NavigationManager.gotoFindPassByPhone(ModifyPassActivity.this);
                        }
                    });
                    builder.setTwoCallback(new MJDialogRadioTwoControl.SingleRadioButtonCallback() {
                        @Override
                        public void onSelected(@NonNull final MJDialog dialog, @NonNull final ETypeRadio eTypeRadio) {
                            NavigationManager.gotoFindPassByEmail(ModifyPassActivity.this);
                        }
                    });
                    builder.setTitleRes(R.string.setting_phone_find_password_dialog);
                    builder.show();
                }
        }
    }

    @Override
    public void updateUserPasswordSuccess(final String response) {
        // The server response is not read; reaching this method counts as success.
        ToastTool.showToast("修改密码成功");
        finish();
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.title_update_password);
    }

    @Override
    public void showResetPassSuc() {

    }
}
