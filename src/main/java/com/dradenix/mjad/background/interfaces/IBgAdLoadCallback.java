package com.dradenix.mjad.background.interfaces;

/**
 * Description : 背景广告加载进度回调
 */

public interface IBgAdLoadCallback {
}
