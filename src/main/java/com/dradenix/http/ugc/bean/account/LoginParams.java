/*
 * Plain holder the caller fills for either kind of login.
 */
package com.dradenix.http.ugc.bean.account;

/**
 * What a login sends: a name and password, or a third party's token and profile.
 */
public class LoginParams {
    public String accessToken;
    public String loginName;
    public String loginPwd;
    public int userType;
    public String nick;
    public String face;
    public String sex;
    public String birth;
    public String sign;

    @Override
    public String toString() {
        // Prints only loginName, userType and nick; accessToken, loginPwd and the other profile
        // fields are left out of the string.
        return "LoginParams{loginName=" + loginName + ", userType=" + userType + ", nick=" + nick + "}";
    }
}
