package com.dradenix.http.snsforum.entity;

import java.io.Serializable;

/**
 * A picture as the picture browser and the detail pager take it: its id, its address and its size.
 */
public class ThumbPictureItem implements Serializable {
    public long id;
    public String url;
    public int width;
    public int height;
    public long sns_id;
}
