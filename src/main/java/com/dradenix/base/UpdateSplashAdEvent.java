/*
 * Event carrying an int type, set through a chainable setter.
 */
package com.dradenix.base;

public class UpdateSplashAdEvent {

	public int type =0;

	public UpdateSplashAdEvent setType(int type){
		this.type = type;
		return this;
	}
}
