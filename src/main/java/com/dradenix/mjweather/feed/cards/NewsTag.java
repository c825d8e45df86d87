/*
 * Holds the title TextView of a news feed card as a public field.
 */
package com.dradenix.mjweather.feed.cards;

import android.widget.TextView;

/**
 * 信息流tag
 *
 */
public class NewsTag {
    public TextView title;
}
