/*
 * Holds one discover-list item: its text, icon and link URLs, its display type, and the skin
 * category it points to.
 */
package com.dradenix.skinshop.entiy;

public class Discover {
    
    /**
     * 发现项的主题
     */
    public String title;

    /**
     * 发现项的摘要
     */
    public String summary;

    /**
     * 发现项的图标的url
     */
    public String iconUrl;

    /**
     * 发现项的链接URL
     */
    public String linkUrl;

    /**
     * 发现项的类型，"0" 不可点击
     */
    public String type;

    /**
     * 发现项对应的皮肤分类id
     */
    public String classId;
}
