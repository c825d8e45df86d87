/*
 * One user entry in a ranking, with profile fields, level and level icon, follow state, a list of
 * sized icons and a list of Picture entries.
 */
package com.dradenix.http.snsforum.entity;

import java.io.Serializable;
import java.util.List;

public class Rank implements Serializable {
    public long sns_id;
    public String nick;
    public String face;
    public String sign;
    public String offical_title;
    public int offical_type;
    public int level;
    public String level_icon;
    public boolean is_concern;
    public boolean is_followed;
    public List<Icon> icon_list;
    public List<Picture> picture_list;

    /**
     * Icon must itself be Serializable so that a Rank holding icons can be serialized.
     */
    public class Icon implements Serializable {
        public String icon_url;
        public int width;
        public int height;
    }
}
