package com.dradenix.http.snsforum.entity;

import java.io.Serializable;

/**
 * One entry of PictureDetailResult's recommend list: id, path, size, browse count and location.
 */
public class PictureRecommend implements Serializable {
    public long id;
    public String path;
    public int width;
    public int height;
    public int browse_num;
    public String location;
}
