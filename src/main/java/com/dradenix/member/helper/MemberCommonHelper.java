/*
 * Lazily created shared helper that copies an account UserInfoEntity into a new UserInfo field by
 * field; the presenter's updateUserInfo uses it before saving the profile locally.
 */
package com.dradenix.member.helper;

import com.dradenix.account.data.UserInfo;
import com.dradenix.http.ugc.bean.account.UserInfoEntity;

public class MemberCommonHelper {

    private static MemberCommonHelper instance;

    public static MemberCommonHelper getInstance() {
        if (instance == null) {
            instance = new MemberCommonHelper();
        }
        return instance;
    }

    /**
     * infoEntity must be non-null; the entity's city field is stored as city_name.
     */
    public UserInfo convertToUserInfo(UserInfoEntity infoEntity) {
        UserInfo userInfo = new UserInfo();
        userInfo.sns_id = infoEntity.sns_id;
        userInfo.user_id = infoEntity.user_id;
        userInfo.sns_name = infoEntity.sns_name;
        userInfo.status = infoEntity.status;
        userInfo.create_time = infoEntity.create_time;
        userInfo.face = infoEntity.face;
        userInfo.nick = infoEntity.nick;
        userInfo.background_url = infoEntity.background_url;
        userInfo.email = infoEntity.email;
        userInfo.mobile = infoEntity.mobile;
        userInfo.sex = infoEntity.sex;
        userInfo.birth = infoEntity.birth;
        userInfo.city_name = infoEntity.city;
        userInfo.sign = infoEntity.sign;
        userInfo.followed_count = infoEntity.followed_count;
        userInfo.following_count = infoEntity.following_count;
        userInfo.password = infoEntity.password;
        userInfo.is_vip = infoEntity.is_vip;
        userInfo.is_expire = infoEntity.is_expire;
        userInfo.member_level = infoEntity.member_level;
        userInfo.expire_time = infoEntity.expire_time;
        userInfo.start_time = infoEntity.start_time;
        // getVipMD5 runs on the partly filled object, after the VIP, expiry and time fields are
        // copied but before remain_day is set.
        userInfo.vip_md5 = userInfo.getVipMD5();
        userInfo.remain_day = infoEntity.remain_day;
        return userInfo;
    }
}
