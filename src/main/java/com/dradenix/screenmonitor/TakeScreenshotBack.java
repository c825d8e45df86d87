/*
 * Receives the capture type whenever a new screenshot is detected.
 */
package com.dradenix.screenmonitor;

/**
 * 截屏回调
 */
public interface TakeScreenshotBack {

  void onScreenshotTaken(String key);
}
