/*
 * Callback pair: one method for prepared share content, one for finished sharing.
 */
package com.dradenix.webview.event;

import com.dradenix.share.entity.ShareContentConfig;

public interface ShareBack {
	/**
	 * 分享配置准备好了，通知分享
	 */
	void onShareConfigReady(ShareContentConfig content);

	void onShareDone();
}
