/*
 * Shared base for account-input presenters, giving them input checks, intent-extra readers,
 * password encryption and login persistence. Each check reports its first failure (to the view, a
 * listener or a toast) and returns false, so callers go on only on true. Login state is written
 * through one ProcessPrefer instance and AccountProvider, and getStoredValue reads the sns id back
 * from that same instance.
 */
package com.dradenix.mjweather.me.presenter;

import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.StringRes;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.http.ugc.bean.account.LoginResultEntity;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.me.view.IBaseAccountInputView;
import com.dradenix.mvpframe.BasePresenter;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.EncryptTool;
import com.dradenix.tool.RegexUtil;
import com.dradenix.tool.ToastTool;

import java.util.regex.Pattern;

/**
 * @描述 账号系统的基类
 */
public abstract class BaseAccountPresenter<A, V extends IBaseAccountInputView> extends BasePresenter<A, V> {

    private ProcessPrefer processPrefer = new ProcessPrefer();

    public BaseAccountPresenter(V v) {
        super(v);
    }

    /**
     * Returns null both for a null intent and for an absent extra, so callers need only one null
     * check.
     */
    private String getIntentExtra(Intent intent, String field) {
        if (intent == null) {
            return null;
        }
        if (!intent.hasExtra(field)) {
            return null;
        }
        return intent.getStringExtra(field);
    }

    private String getStringFromRes(@StringRes int resId) {
        return getContext().getString(resId);
    }

    public boolean checkEmail(String emailAddress) {
        Pattern pattern = Pattern
                .compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
        // Emptiness is checked before the pattern, so empty input gets the empty-account message
        // rather than the format message.
        if (TextUtils.isEmpty(emailAddress)) {
            mView.onErrorShow(getResString(R.string.account_null));
            return false;
        }

        if (!pattern.matcher(emailAddress).matches()) {
            mView.onErrorShow(getResString(R.string.account_mail_register_account_norm));
            return false;
        }
        return true;
    }

    /**
     * Same checks as checkEmail, but each failure is also sent to the listener, which must be
     * non-null whenever the address fails.
     */
    public boolean checkEmailWithListener(String emailAddress, ErrorListener listener) {
        Pattern pattern = Pattern
                .compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
        if (TextUtils.isEmpty(emailAddress)) {
            mView.onErrorShow(getResString(R.string.account_null));
            listener.onError(getResString(R.string.account_null));
            return false;
        }

        if (!pattern.matcher(emailAddress).matches()) {
            mView.onErrorShow(getResString(R.string.account_mail_register_account_norm));
            listener.onError(getResString(R.string.account_mail_register_account_norm));
            return false;
        }
        return true;
    }

    /**
     * A fixed suffix is appended before EncryptTool.encrypt, so a password encrypted anywhere
     * without this method would give a different value.
     */
    public final String encryptPassword(String password) {
        return EncryptTool.encrypt(password + "_moji");
    }

    public String getEmailFromIntent(Intent intent) {
        return getIntentExtra(intent, "email");
    }

    public String getMobileFromIntent(Intent intent) {
        return getIntentExtra(intent, "mobile");
    }

    public String getSnsCodeFromIntent(Intent intent) {
        return getIntentExtra(intent, "sns_code");
    }

    /**
     * Returns the sns id held in this presenter's ProcessPrefer.
     */
    public String getStoredValue() {
        return processPrefer.getSnsId();
    }

    protected final String getResString(@StringRes int resId) {
        return getContext().getString(resId);
    }

    /**
     * Persists session id, sns id (also the user id), access token and VIP flag as the logged-in
     * account; the sns id is the account key that the stored user row is found by.
     */
    protected void saveLoginResult(LoginResultEntity result) {
        processPrefer.setSessionId(result.session_id);
        processPrefer.setUserId(result.sns_id);
        AccountProvider.getInstance().saveLoginInfo(result.sns_id, null, result.access_token, result.isVip());

    }

    /**
     * 检测手机号是否合规
     */
    public boolean checkPhoneNumber(String phoneNumber) {
        // Connectivity is tested first, so with no network the user sees the network toast even
        // for an empty or malformed number.
        if (!DeviceTool.isConnected()) {
            ToastTool.showToast(getStringFromRes(R.string.network_exception));
            return false;
        } else if (TextUtils.isEmpty(phoneNumber)) {
            ToastTool.showToast(getStringFromRes(R.string.phone_not_null));
            return false;
        } else if (!RegexUtil.isMobileNumber(phoneNumber)) {
            ToastTool.showToast(getStringFromRes(R.string.account_not_norm_phone_num));
            return false;
        }
        return true;

    }


    /**
     * Receives the same message text that checkEmailWithListener shows on the view.
     */
    public interface ErrorListener {
        void onError(String msg);
    }
}
