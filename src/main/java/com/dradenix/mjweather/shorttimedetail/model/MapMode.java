package com.dradenix.mjweather.shorttimedetail.model;

/**
 * Map layer the short-time detail screen can show.
 */
public enum MapMode {
    RADAR,//雷达
    FEED, //图标
    SNOW//降雪
}
