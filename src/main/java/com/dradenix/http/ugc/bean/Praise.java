/*
 * Serializable record for one user who gave a praise.
 */
package com.dradenix.http.ugc.bean;

import java.io.Serializable;

public class Praise implements Serializable {
	// 点赞人列表用到
	public String user_id;
	/**
	 * These String fields start null, and type is also a String rather than an int.
	 */
	public String sns_id = null;
	public String nick = null;
	public String face = null;
	public String create_time = null;
	public String type;   //type:0-普通用户,1-官方认证
}
