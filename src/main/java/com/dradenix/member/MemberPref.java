/*
 * Saves the member's bound phone number in the preference file "memberConfig" and checks a given
 * number against it.
 */
package com.dradenix.member;

import android.content.Context;
import android.text.TextUtils;

import com.dradenix.tool.preferences.core.BaseProcessSafePreference;
import com.dradenix.tool.preferences.core.IPreferKey;

public class MemberPref extends BaseProcessSafePreference {

    public MemberPref(Context context) {
        super(context, false);
    }

    public enum Key implements IPreferKey {
        /**
         * 会员绑定手机号
         */
        MEMBER_BIND_PHONE,
    }

    /**
     * Returns true only when a number has been saved and it equals mobile exactly; with nothing
     * saved (default "") every input, null or "" included, gives false.
     */
    public boolean isBindPhone(String mobile) {
        String bindPhone = getString(Key.MEMBER_BIND_PHONE, "");
        if (!TextUtils.isEmpty(bindPhone) && bindPhone.equals(mobile)) {
            return true;
        }
        return false;
    }

    public void setBindPhone(String mobile) {
        setString(Key.MEMBER_BIND_PHONE, mobile);
    }

    @Override
    public int getPreferenceMode() {
        return 0;
    }

    @Override
    public String getPreferenceName() {
        return "memberConfig";
    }
}
