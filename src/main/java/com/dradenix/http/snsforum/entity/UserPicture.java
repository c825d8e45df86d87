package com.dradenix.http.snsforum.entity;

import java.io.Serializable;

/**
 * A picture of a user's page; a local item (isLocal) is the date header the lists insert.
 */
public class UserPicture implements Serializable {
    public long id;
    public String path;
    public int width;
    public int height;
    public int praise_num;
    public long create_time;
    public boolean isLocal;
}
