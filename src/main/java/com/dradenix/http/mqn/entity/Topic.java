/*
 * Holds one topic's record: author fields, square, coterie and tag references, text, counters, a
 * two-sided red and blue vote, status flags, rank data, and lists of TopicImage, SidItem and
 * TopicLink entries.
 */
package com.dradenix.http.mqn.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.ArrayList;

public class Topic extends MJBaseRespRc
{
    public String id;
    public String sns_id;
    public String face;
    public int sex;
    public String nick;
    public long square_id;
    public String square_name;
    public String coterie_id;
    public String coterie_name;
    public String tag_id;
    public String tag_name;
    public long create_time;
    public String address;
    public String name;
    public String content;
    public int praise_count;
    /**
     * The vote block pairs a count, percent and name per side; the class does no arithmetic, so
     * red_percent and blue_percent are kept as given rather than derived from the counts.
     */
    public boolean is_vote;
    public String vote_id;
    public int vote_type;
    public String ask_name;
    public long red_count;
    public long blue_count;
    public int red_percent;
    public int blue_percent;
    public String red_name;
    public String blue_name;
    public boolean have_vote;
    public boolean is_praise;
    public boolean is_collect;

    public boolean is_moderator;
    public boolean is_cream;
    public boolean is_hot;
    public boolean is_top;
    public boolean is_new;

    public boolean is_image;
    public int rank_type;
    public String rank_name;
    public String rank_icon;

    public String forum_id;
    public int is_active;
    public String active_title;

    /**
     * browse_count and comment_count are strings while praise_count is an int, so numeric use of
     * these two needs parsing.
     */
    public String browse_count;
    public String comment_count;

    public long total_count;



    public ArrayList<TopicImage> image_list = new ArrayList<>();
    public ArrayList<SidItem> sid_list = new ArrayList<>();
    public ArrayList<TopicLink> tid_list = new ArrayList<>();

    /**
     * Static nested types, so they can be built without a Topic instance.
     */
    public static class TopicImage
    {
        public String id;
        public String path;
        public int width;
        public int height;
    }

    public static class TopicLink
    {
        public String id;
        public String name;
    }
}
