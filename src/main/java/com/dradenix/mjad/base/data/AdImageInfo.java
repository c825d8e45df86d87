/*
 * Serializable image record of id, URL and size; AdCardNativeInfo also uses it to carry a video
 * address.
 */
package com.dradenix.mjad.base.data;

import java.io.Serializable;

public class AdImageInfo implements Serializable{
    /**
     * 图片id
     */
    public long imageId;

    /**
     * 图片下载url
     */
    public String imageUrl;
    /***
     * 宽
     */
    public int width;
    /***
     * 高
     */
    public int height;

}
