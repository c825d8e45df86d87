package com.dradenix.mjad.background.interfaces;

/**
 * Description : 背景广告的SurfaceView的动画回调接口
 */

public interface ISurfaceViewShowCallback {
}
