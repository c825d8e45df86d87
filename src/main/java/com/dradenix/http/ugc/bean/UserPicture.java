/*
 * Serializable picture entry with only an id, path and creation time, all as Strings.
 */
package com.dradenix.http.ugc.bean;

import java.io.Serializable;

public class UserPicture implements Serializable {
	public String id;
	public String path;
	public String create_time;
}
