/*
 * Placement types for the skip button, each with a private id read through getId.
 */
package com.dradenix.mjad.enumdata;

/**
 * 跳过按钮的类型
 */
public enum MojiAdSkipType {

    /**
     * 在外层显示，视频广告默认为此类型
     */
    SKIPIN(0),

    /**
     * 在里层显示
     */
    SKIPOUT(1),
    ;
    private int mId;

    MojiAdSkipType(int id) {
        this.mId = id;
    }

    public int getId() {
        return mId;
    }
}
