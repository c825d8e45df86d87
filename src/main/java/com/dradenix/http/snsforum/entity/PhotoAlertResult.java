/*
 * Response describing an optional prompt with a message and an image, plus a jump target that is
 * either h5_url or native_param, chosen by jump_type.
 */
package com.dradenix.http.snsforum.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

public class PhotoAlertResult extends MJBaseRespRc{
    /**
     * jump_type;//是否需要跳转, 0-不需要,1-跳转h5, 2-跳转原生页面
     * show_flag;//是否弹窗,0-不弹,1-弹
     * show_msg;//提示语
     * h5_url;//跳转地址
     * native_param;//原生页面跳转参数
     * show_img
     */
    public int jump_type;
    public int show_flag;
    public String show_msg;
    public String h5_url;
    public String native_param;
    public String show_img;
}
