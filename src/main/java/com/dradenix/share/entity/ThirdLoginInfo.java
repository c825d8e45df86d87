/*
 * Serializable holder for third-party login details such as name, face, nick, token and type, in
 * public fields.
 */
package com.dradenix.share.entity;

import java.io.Serializable;

public class ThirdLoginInfo implements Serializable{

    public String login_name;
    public String face;
    public String nick;
    public String birth;
    public String sex;
    public String login_pwd;
    public String sign;
    public String access_token;
    public int user_type;

}
