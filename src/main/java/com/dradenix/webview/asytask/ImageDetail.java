/*
 * Holds the metadata collected for one picture to upload, and getGson turns it into JSON with
 * Gson, leaving out the transient fields (source paths and the upload response).
 */
package com.dradenix.webview.asytask;

import com.google.gson.Gson;

import java.io.Serializable;

public class ImageDetail
        implements Serializable {

    public String device;
    public transient String exifFrom;
    public int height;
    //经纬度
    public double latitude;
    public String location;
    public double longitude;
    public int orientation;
    public transient String path;
    public int picture_folder;
    //获取到上传到的地址
    public transient String respUrl;
    public long take_time;
    public int width;

    public String getGson() {
        return new Gson().toJson(this);
    }
}
