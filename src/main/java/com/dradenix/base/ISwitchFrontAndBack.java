package com.dradenix.base;

/**
 * 切换前后台时的回调
 */
public interface ISwitchFrontAndBack {

	/**
	 * 切换到前台的时候操作
	 */
	void onBackToForeground();

	/**
	 * 前台切换到后台操作
	 */
	void onForeToBackground();
}
