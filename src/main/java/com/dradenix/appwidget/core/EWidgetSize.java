/*
 * Lists the widget sizes the framework can draw and track.
 */
package com.dradenix.appwidget.core;

/**
 * 此枚举定义可用widget的类型，你可以根据需要对此枚举进行相应的扩充
 */
public enum EWidgetSize {
    ST_4x2, ST_4x1, ST_5x2, ST_5x1
}
