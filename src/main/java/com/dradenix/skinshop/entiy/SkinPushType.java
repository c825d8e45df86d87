package com.dradenix.skinshop.entiy;

/**
 * What a skin push asks the app to open.
 */
public enum SkinPushType {
    SKIN_AUTHOR, //拉取作者信息
    SKIN_MULTI,//拉取作者下皮肤
    SKIN_SINGLE,//拉取某一个皮肤
    SKIN_WAP//去网页
}
