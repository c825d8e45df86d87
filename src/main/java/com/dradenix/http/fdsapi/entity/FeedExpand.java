/*
 * Serializable set of extra display and link fields attached to a feed, such as a third-party URL,
 * source text and a logo.
 */
package com.dradenix.http.fdsapi.entity;

import java.io.Serializable;

/**
 * 功能：更多信息用户扩展ugc、舆情等的信息
 */
public class FeedExpand implements Serializable {


	public String oppositeDesc;
	/**
	 * // 免分享的方案，直接跳转第三方urrl
	 */
	public String thirdUrl;

	public String source; // 舆情底部的描述
	public String delete;
	public String squareDesc; // 广场详情

	public int wapType;

	public int time;

	public String logo;

	public int isCaputer;// 0是在摩界想点击导航，1是直接跳webview 2是点击解析第三方原创的

	public String sourceUrl;
}
