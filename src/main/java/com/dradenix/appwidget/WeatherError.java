/*
 * Enumerates three weather error kinds: intent, server and location failures.
 */
package com.dradenix.appwidget;

/**
 * 错误信息提示
 * 
 */
public enum WeatherError
{
    INTENT_ERROR,
    /** 服务器错误 */
    SERVER_ERROR,
    /** 定位服务错误 */
    LOCATION_ERROR
}
