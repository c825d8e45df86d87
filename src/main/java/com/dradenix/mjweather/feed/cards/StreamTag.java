package com.dradenix.mjweather.feed.cards;

import android.widget.TextView;

/**
 * Title views of a stream card.
 */
public class StreamTag {
    public TextView title;
    public TextView multiPicTitle;
}
