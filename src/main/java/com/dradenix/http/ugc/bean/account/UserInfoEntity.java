/*
 * Carries a user's profile as parsed from the account server's answer; every field is text except
 * offical_type, so numbers and flags such as is_vip, remain_day or followed_count stay strings and
 * must be parsed by whoever reads them.
 */
package com.dradenix.http.ugc.bean.account;

import com.dradenix.requestcore.entity.MJBaseRespRc;

/**
 * A user's profile as the account server returns it (sns/json/profile/get_info_v1).
 */
public class UserInfoEntity extends MJBaseRespRc {
    public String sns_id;
    public String user_id;
    public String sns_name;
    public String status;
    public String create_time;
    public String face;
    public String nick;
    public String background_url;
    public String email;
    public String mobile;
    public String sex;
    public String birth;
    public String city;
    public String sign;
    public String followed_count;
    public String following_count;
    public int offical_type;
    public String offical_title;
    public String password;
    public String is_vip;
    public String is_expire;
    public String member_level;
    public String expire_time;
    public String start_time;
    public String remain_day;
}
