/*
 * Account management screen. onCreate looks up the phone, email, password, logout, close-account
 * and safety-level preferences by key, asks the presenter to report account state, and registers
 * on the bus. The presenter fills the rows through showUserInfo and showAccountLevel. Clicks go
 * through onPreferenceClick by key, which reads the titles set in showUserInfo to choose between
 * binding and changing phone or email. It also opens close-account for a result and confirms
 * logout before clearing session state. A bind-phone success event on the bus asks the presenter
 * to refresh user info.
 */
package com.dradenix.mjweather.setting.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.account.data.UserInfo;
import com.dradenix.bus.Bus;
import com.dradenix.bus.event.BusEventCommon;
import com.dradenix.credit.CreditTaskHelper;
import com.dradenix.dialog.MJDialog;
import com.dradenix.dialog.control.MJDialogDefaultControl;
import com.dradenix.dialog.type.ETypeAction;
import com.dradenix.mjad.Commerce;
import com.dradenix.mjweather.NavigationManager;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.me.activity.CloseAccountActivity;
import com.dradenix.mjweather.setting.LoginTypeKey;
import com.dradenix.mjweather.setting.presenter.AccountManageCenterPresenter;
import com.dradenix.mjweather.setting.view.IAccountManageCenterView;
import com.dradenix.mjweather.settingpreference.pref.MJPreferenceCategoryWithSafeLevel;
import com.dradenix.mjweather.settingpreference.pref.MJPreferenceWithCenterText;
import com.dradenix.mjweather.settingpreference.pref.MJPreferenceWithValue;
import com.dradenix.preferences.DefaultPrefer;
import com.dradenix.push.info.PushInfoSynchronous;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.titlebar.MJTitleBar;
import com.dradenix.tool.Utils;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.Subscribe;

public class AccountSettingCenterFragment extends BaseAccountFragment<AccountManageCenterPresenter> implements IAccountManageCenterView {

    /**
     * These rows are assigned in initSecurityPreferences. They stay null until onCreate has run,
     * and initEvent, showUserInfo and showAccountLevel dereference them.
     */
    MJPreferenceWithValue phonePref;
    MJPreferenceWithValue emailPref;
    MJPreferenceWithValue passwordPref;
    MJPreferenceWithCenterText logoutPref;
    MJPreferenceWithValue closePref;
    MJPreferenceCategoryWithSafeLevel safeLevelCategory;

    /**
     * Keys must match those in the setting_account XML. A missing key leaves the field null, and a
     * row of another class fails at the cast.
     */
    private void initSecurityPreferences() {
        phonePref = (MJPreferenceWithValue) this.findPreference("pref_key_setting_account_bind_phone");
        emailPref = (MJPreferenceWithValue) this.findPreference("pref_key_setting_account_bind_email");
        passwordPref = (MJPreferenceWithValue) this.findPreference("pref_key_setting_account_password");
        logoutPref = (MJPreferenceWithCenterText) this.findPreference("pref_key_setting_account_logout");
        safeLevelCategory = (MJPreferenceCategoryWithSafeLevel) this.findPreference("pref_key_setting_account_safe_level");
        closePref = (MJPreferenceWithValue) this.findPreference("pref_key_setting_account_close");
    }

    @Override
    public void showUserInfo(UserInfo userInfo) {
        super.showUserInfo(userInfo);
        // The title set here also serves as state: onPreferenceClick compares it against these
        // same strings to decide between bind and change.
        if (!Utils.isEmptyOrNull(userInfo.mobile)) {
            phonePref.setValueText(userInfo.mobile);
            phonePref.setTitle(R.string.setting_account_value_has_bind_phone);
        } else {
            phonePref.setValueText(getString(R.string.empty));
            phonePref.setTitle(R.string.setting_account_value_bind_phone);
        }
        if (!Utils.isEmptyOrNull(userInfo.email)) {
            emailPref.setValueText(userInfo.email);
            emailPref.setTitle(R.string.setting_account_value_has_bind_email);
        } else {
            emailPref.setValueText(getString(R.string.empty));
            emailPref.setTitle(R.string.setting_account_value_bind_email);
        }
        // For a default password the row is removed from the safety category entirely, so it
        // appears only for accounts with their own password.
        if (!getPresenter().isDefaultPassword(userInfo.password)) {
            passwordPref.setValueText(getMJContext().getString(R.string.action_modify));
        } else {
            safeLevelCategory.removePreference(passwordPref);
        }
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        // All five rows share this fragment as their click listener, and onPreferenceClick tells
        // them apart by key.
        closePref.setOnPreferenceClickListener(this);
        phonePref.setOnPreferenceClickListener(this);
        emailPref.setOnPreferenceClickListener(this);
        passwordPref.setOnPreferenceClickListener(this);
        logoutPref.setOnPreferenceClickListener(this);
    }

    /**
     * Receives events only between register in onCreate and unregister in onDestroy. A phone bound
     * on another screen triggers a refresh so that this row can update.
     */
    @Subscribe
    public void eventUpdateBindPhoneSuccess(BusEventCommon.BindPhoneSuccessEvent event) {
        getPresenter().refreshUserInfo();
    }

    @NonNull
    @Override
    protected String getTitle() {
        return getString(R.string.setting_item_account_manage);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getTitleBar().setOnClickBackListener(new MJTitleBar.OnClickBack() {
            @Override
            public void onClick(View v) {
                // The back-click event is logged before finishing, so it is recorded even though
                // the activity closes immediately.
                EventManager.getInstance().logEvent(EVENT_TAG.ACCOUNT_SETTING_BACK_CLICK);
                getActivity().finish();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // account closed in CloseAccountActivity
        if (requestCode == 100 && resultCode == CloseAccountActivity.CLOSEACCOUNT_RESULTCODE) {
            // Only request code 100, the one used when launching close-account, together with its
            // close result ends this screen. Any other result leaves it open.
            getActivity().finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The row fields are set here, before the presenter is asked for account state, so they
        // exist for its later callbacks.
        initSecurityPreferences();
        getPresenter().reportAccountState();
        // Pairs with the unregister in onDestroy, which keeps the subscriber alive only for the
        // fragment's lifetime.
        Bus.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Bus.getInstance().unregister(this);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        switch (key) {
            case "pref_key_setting_account_close":
                EventManager.getInstance().logEvent(EVENT_TAG.ME_SET_ACCOUNT_CANCEL_CLICK);
                Intent intent = new Intent(getActivity(), CloseAccountActivity.class);
                // Request code 100 is the value that onActivityResult checks for.
                startActivityForResult(intent, 100);
                getActivity().overridePendingTransition(R.anim.open_activity_bottom_in, R.anim.empty_instead_time_0);
                break;
            case "pref_key_setting_account_bind_phone"://绑定手机
                EventManager.getInstance().logEvent(EVENT_TAG.ME_ACCOUNT_PHONE);
                String title = preference.getTitle().toString();
                // -1 is the fallback when no login type is stored. For example, a row titled as
                // bound with type 0 shows the hint toast. The same row with type 1 or -1 opens the
                // bind screen with the change-phone title. A row titled as unbound opens it with
                // the bind-phone title.
                int loginType = new DefaultPrefer().getInt(new LoginTypeKey(), -1);
                if (title.equals(getString(R.string.setting_account_value_has_bind_phone)) && loginType == 0) {
                    Toast.makeText(getActivity(), getString(R.string.hint_bind_mobile), Toast.LENGTH_LONG).show();

                } else if (title.equals(getString(R.string.setting_account_value_bind_phone))) {//未绑定手机
                    NavigationManager.openBindPhone(getActivity(),
                                               getString(R.string.setting_account_bind_phone));

                } else {
                    NavigationManager.openBindPhone(getActivity(),
                                               getString(R.string.setting_account_fix_bind_phone));
                }
                break;

            case "pref_key_setting_account_bind_email"://邮箱->绑定邮箱
                EventManager.getInstance().logEvent(EVENT_TAG.ME_ACCOUNT_EMAIL);
                String email = preference.getTitle().toString();
                // A bound email opens the change screen with the current address taken from the
                // value text. Otherwise the bind screen receives the row's title string.
                if (email.equals(getString(R.string.setting_account_value_has_bind_email))) {
                    NavigationManager.openFixEmail(getActivity(),emailPref.getValueText().toString());
                } else {
                    NavigationManager.openBindEmail(getActivity(), email);
                }
                break;
            case "pref_key_setting_account_password"://修改密码
                EventManager.getInstance().logEvent(EVENT_TAG.ME_ACCOUNT_CHANGEPSD);
                NavigationManager.openChangePassword(getActivity(), null, null);
                break;
            case "pref_key_setting_account_logout"://退出登录
                EventManager.getInstance().logEvent(EVENT_TAG.ME_ACCOUNT_EXIT);
                // Nothing is cleared unless the positive button is chosen. The negative button has
                // no callback attached.
                MJDialogDefaultControl.Builder builder = new MJDialogDefaultControl.Builder(getActivity());
                builder.setTitleRes(R.string.hint);
                builder.setMessageRes(R.string.dialog_point_exit_login);
                builder.setPositiveTextRes(R.string.action_exit_app);
                builder.setNegativeTextRes(R.string.cancel);
                builder.setPositiveCallback(new MJDialogDefaultControl.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MJDialog dialog, @NonNull ETypeAction which) {
                        // Sign-off order: analytics profile, account session, credit tasks, push
                        // sync, both stored login-type keys, the logout event with an empty string
                        // payload, then Commerce prepare and closing the screen.
                        MobclickAgent.onProfileSignOff();
                        AccountProvider.getInstance().logout(getActivity());
                        CreditTaskHelper.logOut(getActivity());
                        new PushInfoSynchronous().syncAllPushInfo();
                        // Both keys are reset to -1, the same value the bind-phone branch treats
                        // as nothing stored, so a later session is not mistaken for login type 0.
                        new DefaultPrefer().setInt(new LoginTypeKey(), -1);
                        new DefaultPrefer().setInt(DefaultPrefer.KeyConstant.LOGIN_TYPE, -1);
                        Bus.getInstance().postNamedData("eventLogoutSuccess",
                                                        new BusEventCommon.LogoutSuccessEvent(
                                                                new BusEventCommon.BusEventStringData("")));
                        new Commerce().prepare(getActivity());
                        getActivity().finish();
                    }
                });
                builder.build().show();
                break;
        }
        // Every key, including unmatched ones, also reaches the base handler, whose result is
        // returned.
        return super.onPreferenceClick(preference);
    }

    @Override
    protected AccountManageCenterPresenter instancePresenter() {
        return new AccountManageCenterPresenter(this);
    }

    @Override
    public void showAccountLevel(int level) {
        // Passes the level reported by the presenter straight to the safety category header.
        safeLevelCategory.setSafeLevel(level);
    }

    @Override
    protected int getPreferenceXmlRes() {
        return R.xml.setting_account;
    }

}
