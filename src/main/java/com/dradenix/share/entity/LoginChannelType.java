package com.dradenix.share.entity;

/**
 * profile:(第三方登陆类型)
 */
public enum LoginChannelType {
    /**
     * qq 登录
     */
    QQ,
    /**
     * 微信登录
     */
    WX,
    /**
     * 新浪登录
     */
    WB,
    /**
     * Code using ordinal() sees MI as the last value, index 3.
     */
    MI
}
