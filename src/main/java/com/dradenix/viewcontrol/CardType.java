/*
 * Names fifteen card kinds as plain enum constants with no fields or methods; their declared order
 * fixes each ordinal.
 */
package com.dradenix.viewcontrol;

public enum CardType {
    CONDITION,
    FORECAST_15_DAYS_24_HOURS,
    MIDDLE_AD,
    INDEX,
    BOTTOM_AD,
    FOOTER, WEATHER_CARD,
    BEFORE_FEED,
    NORMAL_NEWS,
    MANAGER,
    STREAM,
    FEED_AD,
    FEED_VIDEO,
    FEED_VIDEO_SMALL_PIC,
    FEEDS_LIST
}
