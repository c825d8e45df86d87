package com.dradenix.share.entity;

/**
 * 所有分享的平台
 */
public enum ShareChannelType {
    /**
     * 微信好友
     */
    WX_FRIEND,
    /**
     * 朋友圈
     */
    WX_TIMELINE,
    /**
     * qq
     */
    QQ,
    /**
     * 微博
     */
    WB,
    /**
     * 短信
     */
    MESSAGE

}
