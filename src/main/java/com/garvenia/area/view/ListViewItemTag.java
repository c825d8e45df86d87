/*
 * Tag for list rows whose identity is the pair of id and key.
 */
package com.garvenia.area.view;

import com.dradenix.areamanagement.entity.ITEM_TYPE;

public class ListViewItemTag {
    /**
     * 区分item具体类型的唯一id
     */
    private final long id;
    /**
     * 其他标记
     */
    private final String key;


    public ListViewItemTag(ITEM_TYPE type, long id, String key) {
        this.id = id;
        this.key = key;
    }


    public long getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    /**
     * 判断当前对象和给定tag是否是同一个item，是则返回true
     */
    public boolean isSameItem(ListViewItemTag tag) {
        // Tags match only when their ids are equal and their keys are either both null or equal by
        // equals. A null argument never matches.
        if (tag == null || tag.getId() != id) {
            return false;
        }
        //ids相等
        if (key == null) {
            return tag.getKey() == null;
        }
        return key.equals(tag.getKey());
    }
}
