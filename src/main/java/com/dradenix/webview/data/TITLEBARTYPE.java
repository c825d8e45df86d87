/*
 * Three title bar styles, with DEFAULT as the default style.
 */
package com.dradenix.webview.data;

public enum TITLEBARTYPE {
	// 默认样式
	DEFAULT,
	NO_TITLE_BAR,
	COVER_TITLE_BAR
	;

	private TITLEBARTYPE() {
	}

}
