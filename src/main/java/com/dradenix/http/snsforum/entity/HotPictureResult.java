/*
 * Response carrying one page of UserPicture entries plus the cursor string returned with it.
 */
package com.dradenix.http.snsforum.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.ArrayList;

public class HotPictureResult extends MJBaseRespRc {
    public ArrayList<UserPicture> hot_picture_list;
    public String page_cursor;
}
