/*
 * A serializable city id with its level; toString gives level first, so level 2, city 101 yields
 * "2,101".
 */
package com.dradenix.mjad.splash.data;

import java.io.Serializable;

/**
 * 地区请求
 */
public class LocationInfo implements Serializable {
    public int cityId;
    public int level;

    @Override
    public String toString() {
        return level + "," + cityId;
    }

    public static final long serialVersionUID = 1L;
}
