/*
 * Serializable user record with a face, sns id, nick, remark and a following flag.
 */
package com.dradenix.http.ugc.bean;

import java.io.Serializable;

public class UserBean implements Serializable {

	public String remark;// 用户昵称后面的备注
	public boolean is_following;
	public String face;
	public String snsId;
	public String nick;

}
