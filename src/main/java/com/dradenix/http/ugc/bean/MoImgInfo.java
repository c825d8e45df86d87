/*
 * Serializable image record with public id, path, pixel size and int type fields.
 */
package com.dradenix.http.ugc.bean;

import java.io.Serializable;

public class MoImgInfo implements Serializable {
    public int imgId;
    //活动图片地址
    public String path;
    public int width;
    public int height;

    public int imgageType;
}
