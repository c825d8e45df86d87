/*
 * Presenter for the account management screen. It grades how fully the stored user has filled in
 * mobile and email, then reports that level to the view. It also checks whether a password equals
 * the encrypted form of a fixed default.
 */
package com.dradenix.mjweather.setting.presenter;

import android.text.TextUtils;
import android.view.View;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.account.data.UserInfo;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.setting.view.IAccountManageCenterView;
import com.dradenix.mjweather.settingpreference.pref.MJPreferenceWithBindSocial;
import com.dradenix.skinshop.util.Util;
import com.dradenix.tool.EncryptTool;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.Utils;

public class AccountManageCenterPresenter extends BaseAccountPreferencePresenter<IAccountManageCenterView> {


    public AccountManageCenterPresenter(IAccountManageCenterView v) {
        super(v);

    }

    public void reportAccountState() {
        int bindType = getAccountBindType();
        mView.showAccountLevel(bindType);
    }

    /**
     * Returns 1 when user info exists and both mobile and email are empty, and 2 when exactly one
     * is empty. It returns 3 when both are set or no user info is stored. For example, mobile set
     * with email empty gives 2.
     */
    private int getAccountBindType() {
        UserInfo origUserInfo = userInfoManager.getUserInfo(AccountProvider.getInstance().getAccountKey());
        if (origUserInfo != null && (Utils.isEmptyOrNull(origUserInfo.mobile) || Utils.isEmptyOrNull(origUserInfo.email))) {
            if (Utils.isEmptyOrNull(origUserInfo.mobile) && Util.isNullOrEmpty(origUserInfo.email)) {
                return 1;
            }
            return 2;
        }
        return 3;
    }



    /**
     * 是否为默认密码
     */
    public boolean isDefaultPassword(String password) {
        // An empty or null password counts as the default.
        if (TextUtils.isEmpty(password)) {
            return true;
        }
        String s = encryptWithSalt("moji");
        return password.equals(s);
    }

    /**
     * 加盐后加密
     */
    private final String encryptWithSalt(String password) {
        // Appends a fixed suffix before encryption. The default compared above is therefore the
        // encryption of the fixed word with that suffix added.
        return EncryptTool.encrypt(password+"_moji");
    }

    /**
     * Item with a fixed drawable whose click only shows a toast of fixed text. As a static nested
     * class it holds no presenter reference.
     */
    static class WeiboSocialActionItem extends MJPreferenceWithBindSocial.AbsSocialActionItem {
        public WeiboSocialActionItem(){
            super(R.drawable.icon_login_weibo_new);
        }

        @Override
        public void onItemClick(View view) {
            ToastTool.showMessage("icon_login_weibo_fill");
        }
    }
}
