/*
 * Holds a page of dynamic posts, a list of users and a fan count, each as its own field with no
 * initializer.
 */
package com.dradenix.http.ugc.bean;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.ArrayList;

public class DynamicListResp extends MJBaseRespRc {
    /**
     * 动态列表
     */
    public ArrayList<DynamicBean> dynamicBeanList;
    public ArrayList<UserBean> userBeanList;
    /**
     * 粉丝数量
     */
    public int fcount;
}
