/*
 * Base presenter for password-editing screens, adding a length check for the new password and a
 * way to clear the shown error.
 */
package com.dradenix.mjweather.me.presenter;

import android.text.TextUtils;

import com.dradenix.mjweather.R;
import com.dradenix.mjweather.me.AccountApi;
import com.dradenix.mjweather.me.view.IEditPassView;

/**
 * @描述 编辑密码的base
 */
public class BasePassEditPresenter<V extends IEditPassView> extends BaseAccountPresenter<AccountApi, V> {
    public BasePassEditPresenter(V v) {
        super(v);
    }

    @Override
    protected AccountApi createApi() {
        return new AccountApi();
    }

    /**
     * 校验密码长度是否合规
     */
    public boolean checkPasswordLength(String newPassword) {
        if (TextUtils.isEmpty(newPassword)) {
            //请输入密码
            mView.onErrorShow(getResString(R.string.new_password_null), 2);
            return false;
        }
        // Bounds are inclusive: 6 and 16 characters pass, 5 or 17 fail. Both failures pass the
        // same second argument 2 to onErrorShow.
        if (newPassword.length() < 6 || newPassword.length() > 16) {
            //密码长度需要在6~16位之间
            mView.onErrorShow(getResString(R.string.psd_min_length), 2);
            return false;
        }
        return true;
    }


    public void clearError(){
        mView.clearErrorView();
    }
}
