/*
 * Downloadable resource kinds; ERROR must stay last, since it sizes the state arrays.
 */
package com.dradenix.dynamic;

//加载类型
public enum DynamicLoadType {
    FFMPEG,

    CITY_DB,

    IJKPLAYER,

    IJKSDL,

    XLOG,

    STL,

    MAPBOX,

    ALERT_ICON,

    ERROR
}
