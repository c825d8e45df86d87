package com.dradenix.mjad.background.listener;

/**
 * Description : 背景广告请求后判断展示状态的开关控制接口
 */

public interface BgAdViewShownListener {
}
