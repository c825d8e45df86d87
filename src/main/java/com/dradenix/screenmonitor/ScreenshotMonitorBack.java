/*
 * Callbacks that supply the capture type and content view, and receive each loaded screenshot.
 */
package com.dradenix.screenmonitor;

import android.view.View;

/**
 * 截图回调
 */
public interface ScreenshotMonitorBack {

  //截图类型
  String getCaptureType();

  //截图有效时回调
  void hasScreenBitmap(String screenshotPath, int screenHeight);

  View contentView();
}
