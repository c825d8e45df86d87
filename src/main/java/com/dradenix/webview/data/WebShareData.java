/*
 * Serializable holder for share parameters: type, link, image URL, large image URL, title and
 * description. Each of these has a getter and a setter, while project is a public field that is
 * read or written directly.
 */
package com.dradenix.webview.data;

import java.io.Serializable;

public class WebShareData implements Serializable {

	/**
	 * Set explicitly so the serialized stream identifier does not depend on the class shape
	 * computed at runtime.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * 分享类型
	 */
	private String type;
	/**
	 * 项目
	 */
	public String project;
	/**
	 * 应用链接
	 */
	private String app_link;
	/**
	 * 图片url
	 */
	private String app_img_url;
	/**
	 * 应用大图
	 */
	private String app_big_img_url;
	/**
	 * 标题
	 */
	private String app_title;
	/**
	 * 内容描述
	 */
	private String app_desc;

	public String getApp_big_img_url() {
		return app_big_img_url;
	}

	public String getApp_desc() {
		return app_desc;
	}

	/**
	 * 图片
	 */
	public String getApp_img_url() {
		return app_img_url;
	}

	public String getApp_link() {
		return app_link;
	}

	public String getApp_title() {
		return app_title;
	}

	/**
	 * 类型
	 */
	public String getType() {
		return type;
	}

	public void setApp_big_img_url(String app_big_img_url) {
		this.app_big_img_url = app_big_img_url;
	}

	public void setApp_desc(String app_desc) {
		this.app_desc = app_desc;
	}

	public void setApp_img_url(String app_img_url) {
		this.app_img_url = app_img_url;
	}

	public void setApp_link(String app_link) {
		this.app_link = app_link;
	}

	public void setApp_title(String app_title) {
		this.app_title = app_title;
	}

	public void setType(String type) {
		this.type = type;
	}
}
