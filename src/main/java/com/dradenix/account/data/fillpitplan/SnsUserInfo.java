/*
 * Plain holder for one user row read from the UserInfo table. It converts into the account
 * module's UserInfo and prints every field as a string.
 */
package com.dradenix.account.data.fillpitplan;

import com.dradenix.account.data.UserInfo;

/**
 * SNS登录用户信息表
 */
@Deprecated
@SuppressWarnings("unused")
public class SnsUserInfo {
    /**
     * Row id from the table; toUserInfo does not carry it over.
     */
    public int sqlId;// 数据表UserInfo中id
    public String snsId;// sns账号id
    public String nickName;// 昵称
    public String account;// 用户账号
    public String password;// 用户账号密码
    public String loginType;
    public String faceImageUrl;// 头像Url
    public String sex;// 性别
    public String birth;// 生日
    public String sign;// 签名

    public UserInfo toUserInfo() {
        UserInfo userInfo = new UserInfo();
        userInfo.sns_id = snsId;
        // snsId fills both sns_id and user_id, so the converted UserInfo holds the same value in
        // both.
        userInfo.user_id = snsId;
        userInfo.account = account;
        userInfo.face = faceImageUrl;
        userInfo.nick = nickName;
        userInfo.sex = sex;
        userInfo.birth = birth;
        userInfo.sign = sign;
        userInfo.password = password;
        userInfo.login_type = loginType;
        return userInfo;
    }

    @Override
    public String toString() {
        // Every field, password included, is written out; fields never assigned print as null.
        return "SnsUserInfo{" +
                "sqlId=" + sqlId +
                ", snsId='" + snsId + '\'' +
                ", nickName='" + nickName + '\'' +
                ", account='" + account + '\'' +
                ", password='" + password + '\'' +
                ", loginType='" + loginType + '\'' +
                ", faceImageUrl='" + faceImageUrl + '\'' +
                ", sex='" + sex + '\'' +
                ", birth='" + birth + '\'' +
                ", sign='" + sign + '\'' +
                '}';
    }
}
