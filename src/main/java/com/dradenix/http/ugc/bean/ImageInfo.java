/*
 * Describes one image slot, either a real image with a file path and id or an add-image
 * placeholder, chosen by the type constants.
 */
package com.dradenix.http.ugc.bean;

import java.io.Serializable;

/**
 * 处理图片路径,id
 */
public class ImageInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    public static final int TYPE_IMAGE = 0;
    /**
     * TYPE_ADD_IMAGE marks a slot that has no real image behind it, as opposed to TYPE_IMAGE.
     */
    public static final int TYPE_ADD_IMAGE = 1;
    public long id;
    /**
     * filePath starts as an empty string, so the constructors that take no path still leave it
     * non-null.
     */
    public String filePath = "";
    public int type;

    public ImageInfo() {

    }

    public ImageInfo(int type) {
        this.type = type;
    }

    public ImageInfo(String path, int type) {
        this.filePath = path;
        this.type = type;
    }

    public ImageInfo(String path, int type, long id) {
        this.filePath = path;
        this.type = type;
        this.id = id;
    }

    public ImageInfo(int type, long id) {
        this.type = type;
        this.id = id;
    }

    @Override
    public String toString() {
        // For example, type 1 built with no path gives "type = 1, filepath = ".
        return "type = " + type + ", filepath = " + filePath;
    }
}
