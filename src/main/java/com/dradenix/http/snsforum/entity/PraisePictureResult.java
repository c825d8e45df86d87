/*
 * A cursor-paged list of UserPicture entries, with no has_more flag of its own.
 */
package com.dradenix.http.snsforum.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.ArrayList;

public class PraisePictureResult extends MJBaseRespRc {
    public String page_cursor;
    public ArrayList<UserPicture> praise_picture_list;

}
