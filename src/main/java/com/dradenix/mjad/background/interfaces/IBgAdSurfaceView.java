package com.dradenix.mjad.background.interfaces;

/**
 * Description : 背景广告的SurfaceView的控制接口
 */

public interface IBgAdSurfaceView {
}
