/*
 * Holds a name, icon and description, plus two lists, mo_list and ma_list, that share one User
 * record type.
 */
package com.dradenix.http.mqn.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.ArrayList;

public class CelebrityInfo extends MJBaseRespRc
{
    public String name;
    public String icon;
    public String desc;

    public ArrayList<User> mo_list = new ArrayList<>();
    public ArrayList<User> ma_list = new ArrayList<>();

    /**
     * Static, so a User can be created without a CelebrityInfo; counters such as cream_num,
     * hot_num and topic_num are strings, not numbers.
     */
    public static class User
    {
        public int type;
        public String nick;
        public String sns_id;
        public String user_id;
        public String face;
        public String cream_num;
        public String hot_num;
        public String topic_num;
        public String rank_name;
        public String rank_icon;
        public String sex;
    }
}
