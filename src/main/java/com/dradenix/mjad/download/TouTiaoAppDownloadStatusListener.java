/*
 * Implements the ad SDK's global app download listener; each callback, for failed, paused, active,
 * finished and installed downloads, only calls MJLogger.isDebugMode and takes no other action, and
 * the constructor stores nothing from the context it receives.
 */
package com.dradenix.mjad.download;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAppDownloadInfo;
import com.bytedance.sdk.openadsdk.TTGlobalAppDownloadListener;
import com.dradenix.tool.log.MJLogger;

/**
 * 头条下载状态回调
 */
public class TouTiaoAppDownloadStatusListener
    implements TTGlobalAppDownloadListener {

  public TouTiaoAppDownloadStatusListener(Context context) {
    context.getApplicationContext();
  }




  @Override public void onDownloadFailed(TTAppDownloadInfo downloadInfo) {

    MJLogger.isDebugMode();
  }

  @Override public void onDownloadPaused(TTAppDownloadInfo downloadInfo) {
      MJLogger.isDebugMode();
  }



  @Override public void onDownloadActive(TTAppDownloadInfo downloadInfo) {

    MJLogger.isDebugMode();

  }

  @Override public void onDownloadFinished(TTAppDownloadInfo downloadInfo) {
    MJLogger.isDebugMode();
  }

  @Override
  public void onInstalled(String fileName, String appName, long id, int action) {
    MJLogger.isDebugMode();

  }

}
