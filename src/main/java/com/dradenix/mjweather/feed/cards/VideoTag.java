package com.dradenix.mjweather.feed.cards;

/**
 * 视频tag
 *
 */
public class VideoTag {
}
