/*
 * Serializable unread message entry in which every field, including the new message count, is a
 * String.
 */
package com.dradenix.http.ugc.bean;

import java.io.Serializable;

public class UnReadMsg implements Serializable {
	public String sns_id;
	public String create_time;
	public String message = null;
	public String new_message_num = null;
	public String type = null;
}
