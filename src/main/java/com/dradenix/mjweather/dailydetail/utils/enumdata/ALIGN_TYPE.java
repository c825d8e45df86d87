/*
 * Nine anchor positions, each pairing a horizontal and a vertical alignment, for aligned drawing.
 */
package com.dradenix.mjweather.dailydetail.utils.enumdata;

/**
 * Des: 对齐方式
 */
public enum  ALIGN_TYPE {
    LEFT_TOP, LEFT_CENTER, LEFT_BOTTOM, CENTER_TOP, CENTER, CENTER_BOTTOM, RIGHT_TOP, RIGHT_CENTER, RIGHT_BOTTOM
}
