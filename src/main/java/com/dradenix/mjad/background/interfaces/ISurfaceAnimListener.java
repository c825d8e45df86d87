package com.dradenix.mjad.background.interfaces;

/**
 * Description : 天气背景动画接口回调
 */

public interface ISurfaceAnimListener {
}
