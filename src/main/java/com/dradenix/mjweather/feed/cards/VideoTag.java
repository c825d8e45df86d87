/*
 * Holds the title TextView of a video card as a public field.
 */
package com.dradenix.mjweather.feed.cards;

import android.widget.TextView;

/**
 * 视频tag
 *
 */
public class VideoTag {
    public TextView title;
}
