/*
 * Avatar source kinds, official or ad, with integer ids compared against AvatarInfo.type.
 */
package com.dradenix.mjweather.assshop.data.enumdata;

public enum AVATAR_DATA_TYPE {
    /**
     * 官方
     */
    AVATAR_TYPE_OFFIC(0),

    /**
     * 广告
     */
    AVATAR_TYPE_AD(1);

    public int id;

    AVATAR_DATA_TYPE(int id) {
        this.id = id;
    }

}
