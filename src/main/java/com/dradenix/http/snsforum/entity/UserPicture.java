/*
 * Adapts a user-page picture to IPictureImpl: id() gives id, url() gives path, and width() and
 * height() give the stored size. The like and comment counts and create_time stay on this class
 * only.
 */
package com.dradenix.http.snsforum.entity;

import java.io.Serializable;

/**
 * A picture of a user's page; a local item (isLocal) is the date header the lists insert.
 */
public class UserPicture extends IPictureImpl implements Serializable {
    public long id;
    public String path;
    public int width;
    public int height;
    public int praise_num;
    public int comment_num;
    public long create_time;
    public boolean isLocal;

    @Override
    public long id() {
        return id;
    }

    @Override
    public String url() {
        return path;
    }

    @Override
    public int width() {
        return width;
    }

    @Override
    public int height() {
        return height;
    }
}
