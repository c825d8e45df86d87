/*
 * Holds a page_cursor and a list of Group entries that starts empty rather than null.
 */
package com.dradenix.http.mqn.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.ArrayList;

public class GroupListResp extends MJBaseRespRc {

    public String page_cursor;

    public ArrayList<Group> list = new ArrayList<>();
}
