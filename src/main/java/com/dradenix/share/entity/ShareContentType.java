package com.dradenix.share.entity;

/**
 * 图文分享内容 分享消息格式
 */
public enum ShareContentType {
    /**
     * 纯文字
     */
    TEXT,
    /**
     * 图片分享
     */
    PIC,
    /**
     * 仅链接
     */
    WEBPAGE,
    /**
     * 带图的链接
     */
    PICANDTEXT,
    /**
     * 视频
     */
    VIDEO

}
