/*
 * Holds a page_cursor string and a list of SingleTopic entries; SingleTopic is non-static, so each
 * needs an enclosing AllTopic instance.
 */
package com.dradenix.http.mqn.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.ArrayList;

public class AllTopic extends MJBaseRespRc {

    public ArrayList<SingleTopic> list = new ArrayList<>();
    public String page_cursor;

    public class SingleTopic {
        public String name;
        public String path;
        public int count;
        public long id;
    }
}
