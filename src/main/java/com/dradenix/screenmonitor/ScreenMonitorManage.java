/*
 * Watches for new device screenshots and hands each one to a registered ScreenshotMonitorBack once
 * Picasso can fetch the image file. startMonitoring replaces any earlier session and creates a
 * ScreenshotMonitor. On each new path it notifies the optional TakeScreenshotBack, resets the
 * retry count and starts loading. A failed fetch is retried through the internal handler with
 * message 22 every 200 ms. On success the callback gets the path and a height taken from the
 * content view's first child, or else the screen height. stopMonitoring clears the monitor,
 * callback and cached child, so later fetch results are dropped.
 */
package com.dradenix.screenmonitor;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.screenshot.ScreenshotMonitor;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.lang.ref.SoftReference;

public class ScreenMonitorManage {

  /**
   * Last reported path, kept across stopMonitoring and used to ignore a repeated report of the
   * same uri.
   */
  public String screenshotPath;
  private ScreenshotMonitor screenshotMonitor;
  /**
   * Starts at 1 for each new path; see onError for how it limits retries.
   */
  private int retryCount = 1;
  private ScreenshotMonitorBack monitorBack;
  private TakeScreenshotBack takeScreenshotBack;
  /**
   * Starts as the device screen height and is replaced by the content child's height after any
   * successful fetch that finds a child.
   */
  private int screenHeight = DeviceTool.getScreenHeight();
  private View contentChild;
  private Handler handler = new MHandler(this);

  /**
   * 获取截图
   */
  private void loadScreenshot() {
    // Queued retries also pass through here, so once monitoring stops they end without fetching.
    if (monitorBack == null || screenshotMonitor == null) {
      return;
    }
      Picasso.with(AppDelegate.getAppContext())
        .load("file://" + screenshotPath)
        .fetch(new Callback.EmptyCallback() {
          @Override
          public void onError() {
            super.onError();
            // Counts 1 to 10 each schedule a retry and then increment, so a path gets at most 10
            // retries (11 fetches) before failures are ignored.
            if (retryCount > 10) {
              return;
            } else {
              handler.sendEmptyMessageDelayed(22, 200);
              retryCount++;
            }
            MJLogger.logDebug("capture2", "onError: ");
          }

          @Override
          public void onSuccess() {
            MJLogger.logDebug("capture2", "onSuccess: ");
            if (monitorBack == null || screenshotMonitor == null) {
              return;
            }
            // Drops any retry still queued once the current path has loaded.
            handler.removeMessages(22);
            // The child is looked up once and cached until stopMonitoring; contentView must be a
            // ViewGroup for the cast to work.
            if (contentChild == null && monitorBack.contentView() != null) {
              View childAt = ((ViewGroup) monitorBack.contentView()).getChildAt(0);
              if (childAt != null) {
                contentChild = childAt;
              }
            }

            if (contentChild != null) {
              //最长截图的高度
              screenHeight = contentChild.getHeight();
            }
            //截图已经完成
            monitorBack.hasScreenBitmap(screenshotPath, screenHeight);
          }
        });
  }

  /**
   * 开始监听截屏
   */
  private void startMonitor(final String captureType) {
    screenshotMonitor = new ScreenshotMonitor();
    //开启监听
    screenshotMonitor.startListen();
    screenshotMonitor.setTakeScreenshotListener(new ScreenshotMonitor.TakeScreenshotListener() {
      @Override
      public void onTakeScreenshot(String uri) {
        MJLogger.logDebug("capture2uri", uri + "  " + screenshotPath);
        //重复监听到同一个截图
        if (uri.equals(screenshotPath)) {
          return;
        }
        if (takeScreenshotBack != null) {
          takeScreenshotBack.onScreenshotTaken(captureType);
        }
        screenshotPath = uri;
        retryCount = 1;
        loadScreenshot();
      }
    });
  }

  //开始监听截屏
  public void startMonitoring(ScreenshotMonitorBack backCallback) {
    // Stops any earlier session first, so only one ScreenshotMonitor listens at a time; the null
    // check runs after that stop.
    stopMonitoring();
    if (backCallback == null) {
      throw new RuntimeException("ScreenshotMonitorBack is null!");
    }
    monitorBack = backCallback;
    startMonitor(backCallback.getCaptureType());
  }

  //设置截屏回调
  public void setTakeScreenshotBack(TakeScreenshotBack backCallback) {
    takeScreenshotBack = backCallback;
  }

  /**
   * takeScreenshotBack and screenshotPath are not cleared here; queued retry messages still arrive
   * but return at the guard in loadScreenshot.
   */
  public void stopMonitoring() {
    if (screenshotMonitor != null) {
      screenshotMonitor.stopListen();
      screenshotMonitor = null;
    }
    monitorBack = null;
    contentChild = null;
  }

    /**
     * Refers to the manager only through a SoftReference, so queued messages do not keep it
     * strongly reachable; only message 22 does anything.
     */
    private static class MHandler extends Handler {

    private SoftReference<ScreenMonitorManage> managerRef;

    public MHandler(ScreenMonitorManage manager) {
      managerRef = new SoftReference<>(manager);
    }

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      ScreenMonitorManage manager = managerRef.get();
      if (manager == null) {
        return;
      }
      switch (msg.what) {
        //截图尝试
        case 22:
          manager.loadScreenshot();
          break;
        default:
          break;
      }
    }

  }
}
