/*
 * Holds a page_cursor and a list of Coterie entries that starts empty rather than null.
 */
package com.dradenix.http.mqn.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.ArrayList;

public class CoterieList extends MJBaseRespRc {

    public String page_cursor;

    public ArrayList<Coterie> list = new ArrayList<>();
}
