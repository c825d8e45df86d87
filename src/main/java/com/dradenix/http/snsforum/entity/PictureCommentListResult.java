/*
 * Holds one page of picture comments, with a total count, a cursor for the next page and a
 * has_more flag, on top of the MJBaseRespRc base.
 */
package com.dradenix.http.snsforum.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.ArrayList;

public class PictureCommentListResult extends MJBaseRespRc {
    public int comment_number;
    public ArrayList<PictureComment> comment_list;
    public String page_cursor;
    public boolean has_more;
}
