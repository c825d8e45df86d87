package com.dradenix.mvpframe;

/**
 * MVP 中 View 层的标记接口
 */
public interface IMJView {
}
