/*
 * Response listing each tag's id and name, for choosing tags when posting a topic.
 */
package com.dradenix.http.mqn.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.List;

/**
 * The tags a topic of a circle can carry.
 */
public class TagList extends MJBaseRespRc {
    public List<Tag> tag_list;

    public static class Tag {
        public long id;
        public String name;
    }
}
