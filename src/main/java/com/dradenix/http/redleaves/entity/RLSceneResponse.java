/*
 * Response of RLSceneRequest: pass page_cursor back to get the next page.
 */
package com.dradenix.http.redleaves.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.ArrayList;

/**
 * A page of spots and the cursor of the next page (empty on the last).
 */
public class RLSceneResponse extends MJBaseRespRc {
    public String page_cursor;
    public ArrayList<Spot> attractions;
}
