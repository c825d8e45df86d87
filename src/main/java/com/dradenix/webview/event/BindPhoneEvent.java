/*
 * Event that pairs an integer result code with a phone number string.
 */
package com.dradenix.webview.event;

public class BindPhoneEvent {
	public int code;
	public String phone;

	public BindPhoneEvent(int code, String phone) {
		this.code = code;
		this.phone = phone;
	}
}
