/*
 * Serializable record of an icon's id, download URL and size. The URL starts as an empty string
 * instead of null, and width and height default to 0.
 */
package com.dradenix.mjad.base.data;

import java.io.Serializable;

/**
 * icon 信息
 */
public class AdIconInfo implements Serializable {
    /**
     * 图片id
     */
    public long iconId;

    /**
     * 图片下载url
     */
    public String iconUrl = "";
    /***
     * 宽
     */
    public int width;
    /***
     * 高
     */
    public int height;

    @Override
    public String toString() {
        return "AdIconInfo{" +
                "iconId='" + iconId + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", width=" + width + '\'' +
                ", height=" + height + '\'' +
                '}';
    }
}
