/*
 * Single-method callback interface; implementers react inside onJsLoaded.
 */
package com.dradenix.webview.event;

public interface LoadJsBack {
	/**
	 * 加载完成时回调
	 */
	void onJsLoaded();
}
