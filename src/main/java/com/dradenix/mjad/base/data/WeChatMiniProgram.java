/*
 * Serializable holder of a WeChat mini program's user name and path, with its type defaulting to
 * 3.
 */
package com.dradenix.mjad.base.data;

import java.io.Serializable;

/**
 * 小程序参数
 */
public class WeChatMiniProgram implements Serializable {

    public static final long serialVersionUID = 1L;
    /**
     * 小程序用户名称
     */
    public String miniProgramUserName;
    /**
     * 小程序path地址
     */
    public String miniProgramPath;
    /**
     * 小程序类型
     */
    public int miniProgramType = 3;

}
