/*
 * Holds the fields a login answer carries on top of the shared response code; flags come as ints,
 * and isVip counts only the value 1 as true.
 */
package com.dradenix.http.ugc.bean.account;

import com.dradenix.requestcore.entity.MJBaseRespRc;

/**
 * The answer to a login: the session and account keys, the token, and whether the account is new.
 */
public class LoginResultEntity extends MJBaseRespRc {
    public String session_id;
    public String sns_id;
    public String access_token;
    public int first_login;
    public int is_vip;

    public boolean isVip() {
        return is_vip == 1;
    }
}
