/*
 * Holds id, name, content, type, two image paths, counts as strings, a recommend flag,
 * last_user_nick and a list of inner User entries.
 */
package com.dradenix.http.mqn.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.ArrayList;

public class TopicSquareInfo extends MJBaseRespRc {

    public long id;
    public String name;
    public String content;
    public int type;

    public String path;
    public String path_blur;

    public String comment_count;
    public String browse_count;

    public boolean is_recommend;

    public String last_user_nick;
    public ArrayList<User> user_list = new ArrayList<>();

    /**
     * Non-static, so each User needs an enclosing TopicSquareInfo.
     */
    public class User {

        public String sns_id;
        public String nick;
        public int sex;
        public String face;
    }
}
