/*
 * Holds one feed card with the ids of its neighbours, its icons and its counts.
 */
package com.dradenix.http.fdsapi.entity.cards;

import java.util.List;

/**
 * One feed entry of the weather page's card list (article, banner or video).
 */
public class FeedBean extends BaseCard {
    public long feed_id;
    /**
     * The ids of the entries before and after this one, in feed order.
     */
    public long previous_feed_id;
    public long next_feed_id;
    public long banner_id;
    /**
     * May hold more than one icon url for the entry.
     */
    public List<String> feed_icon_list;
    public String tag_new;
    public String native_param;
    public int comment_count;
    public int subject_cmcount;
    /** set once the entry was opened, so the list shows it as read */
    public boolean clicked;
}
