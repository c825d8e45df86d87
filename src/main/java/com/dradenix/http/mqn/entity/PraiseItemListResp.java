/*
 * Holds a page_cursor, a has_more flag and a list of PraiseItem records with sns_id, nick, face,
 * sign, official fields and a creation time.
 */
package com.dradenix.http.mqn.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.ArrayList;

public class PraiseItemListResp extends MJBaseRespRc
{


    public String page_cursor;
    public boolean has_more;

    /**
     * No initializer, so it is null until assigned.
     */
    public ArrayList<PraiseItem> praise_list;

    public static class PraiseItem
    {
        public long sns_id;
        public String nick;
        public String face;
        public String sign;

        public String offical_title;
        public int offical_type;
        public long create_time;
    }
}
