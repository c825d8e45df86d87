/*
 * Lists the layers that one widget update can target.
 */
package com.dradenix.appwidget.core;

/**
 * 控制更新层级的枚举
 * 你可以根据需要对此枚举进行相应的扩充
 */
public enum ELayer {
    CONFIG, FACE, BACKGROUND, ALL, TIME_TICK, SETTING,CONTENT
}
