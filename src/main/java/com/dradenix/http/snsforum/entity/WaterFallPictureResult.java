/*
 * Wraps a page of WaterFallPicture items; page_cursor is sent back to request the following page.
 */
package com.dradenix.http.snsforum.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.ArrayList;

/**
 * One page of a waterfall list with the cursor of the next page.
 */
public class WaterFallPictureResult extends MJBaseRespRc {
    public ArrayList<WaterFallPicture> picture_list;
    public String page_cursor;
}
