/*
 * Event that carries one WebShareData, set at construction and exposed read-only.
 */
package com.dradenix.webview.event;

import com.dradenix.webview.data.WebShareData;

public class ShareDataGotEvent {
	private WebShareData shareData;

	public ShareDataGotEvent(WebShareData shareData) {
		this.shareData = shareData;
	}

	public WebShareData getShareData() {
		return shareData;
	}
}
