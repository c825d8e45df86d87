/*
 * Serializable message record with public fields for an image and its size, text, creation time, a
 * read flag, and a goto type with its parameter.
 */
package com.dradenix.http.ugc.bean;

import java.io.Serializable;

/**
 * MSG center : message info
 */
public class MoMsgInfo implements Serializable {

    public int id;
    public String imgPath;
    public String title;
    public String content;
    public long createTime;
    public boolean isLooked;

    public int width;
    public int height;

    public int gotoType;
    public String gotoParam;
}
