/*
 * Holds a page_cursor, tabloid, coterie and banner lists, and a further Coterie list.
 */
package com.dradenix.http.mqn.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.ArrayList;

public class HomeInfoResp extends MJBaseRespRc
{

    public String page_cursor;

    /**
     * tabloid_list, coterie_list and banner_list have no initializer and stay null until assigned;
     * only list starts empty.
     */
    public ArrayList<Tabloid> tabloid_list;

    public ArrayList<Coterie> coterie_list;
    public ArrayList<Coterie> list = new ArrayList<>();

    public ArrayList<TopicBanner.Banner> banner_list;

    public static class Tabloid
    {
        public String icon;
        public long id;
        public String name;
    }

}
