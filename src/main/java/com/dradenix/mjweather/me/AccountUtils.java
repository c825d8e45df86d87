/*
 * Static helpers for account data: the string codes used for sex, turning a sex code into display
 * text, reading yes/no flags from login and SMS-code responses, and copying a server
 * UserInfoEntity into the app's UserInfo model.
 */
package com.dradenix.mjweather.me;

import android.content.Context;

import com.dradenix.account.data.UserInfo;
import com.dradenix.http.ugc.bean.account.LoginResultEntity;
import com.dradenix.http.ugc.bean.account.SMSCodeByUserIdResultEntity;
import com.dradenix.http.ugc.bean.account.UserInfoEntity;
import com.dradenix.mjweather.R;
import com.dradenix.requestcore.MJException;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;

public class AccountUtils {

    /**
     * These string codes match what getSexText parses: "1" is male, "2" is female, and "-1" is
     * unknown.
     */
    public static String getSexFemaleCode() {
        return "2";
    }

    public static String getSexMaleCode() {
        return "1";
    }

    public static String getSexUnknownCode() {
        return "-1";
    }


    /**
     * Parses sex as an integer: 1 gives the male string, 2 the female string, and any other
     * number, such as -1, an empty string. Non-numeric input, including an empty string or null,
     * makes parseInt throw, and that is logged and rethrown wrapped in MJException.
     */
    public static String getSexText(Context context, String sex) throws MJException {
        String result = "";

            try {
                int sexInt = Integer.parseInt(sex);
                switch (sexInt) {
                    case 1:
                        result = DeviceTool.getString(R.string.sex_man);
                        break;
                    case 2:
                        result = DeviceTool.getString(R.string.sex_woman);
                        break;
                    default:
                        result = "";
                        break;
                }
            } catch (NumberFormatException e) {
                MJLogger.warn("sex", "sex is char and deal with return empty");
                throw new MJException(e);
            }

        return result;
    }

    /**
     * These flag checks count only an exact value of 1 as set, and a null entity yields false
     * rather than throwing.
     */
    public static boolean isFirstLogin(LoginResultEntity resultEntity) {
        return resultEntity != null && resultEntity.first_login == 1;
    }

    public static boolean isBinded(SMSCodeByUserIdResultEntity resultEntity) {
        return resultEntity != null && resultEntity.is_binded == 1;
    }

    public static boolean isRegistered(SMSCodeByUserIdResultEntity resultEntity) {
        return resultEntity != null && resultEntity.is_registered == 1;
    }

    /**
     * Field-by-field copy, so a null argument throws NullPointerException. The entity's city goes
     * into city_name, and vip_md5 is not copied but computed by userInfo.getVipMD5() on the object
     * as filled so far.
     */
    public static UserInfo toUserInfo(UserInfoEntity userInfoEntity) {
        UserInfo userInfo = new UserInfo();
        userInfo.sns_id = userInfoEntity.sns_id;
        userInfo.user_id = userInfoEntity.user_id;
        userInfo.sns_name = userInfoEntity.sns_name;
        userInfo.status = userInfoEntity.status;
        userInfo.create_time = userInfoEntity.create_time;
        userInfo.face = userInfoEntity.face;
        userInfo.nick = userInfoEntity.nick;
        userInfo.background_url = userInfoEntity.background_url;
        userInfo.email = userInfoEntity.email;
        userInfo.mobile = userInfoEntity.mobile;
        userInfo.sex = userInfoEntity.sex;
        userInfo.birth = userInfoEntity.birth;
        userInfo.city_name = userInfoEntity.city;
        userInfo.sign = userInfoEntity.sign;
        userInfo.followed_count = userInfoEntity.followed_count;
        userInfo.following_count = userInfoEntity.following_count;
        userInfo.offical_type = userInfoEntity.offical_type;
        userInfo.offical_title = userInfoEntity.offical_title;
        userInfo.password = userInfoEntity.password;
        userInfo.is_vip = userInfoEntity.is_vip;
        userInfo.is_expire = userInfoEntity.is_expire;
        userInfo.member_level = userInfoEntity.member_level;
        userInfo.expire_time = userInfoEntity.expire_time;
        userInfo.start_time = userInfoEntity.start_time;
        userInfo.vip_md5 = userInfo.getVipMD5();
        userInfo.remain_day = userInfoEntity.remain_day;
        return userInfo;
    }


}
