/*
 * Shop item categories: official, star and local avatars plus the voice shop, with ids 0 to 3.
 */
package com.dradenix.mjweather.assshop.data.enumdata;

public enum ITEM_TYPE {
	/**
	 * 官方
	 */
	OFFIC_AVATAR(0),
	/**
	 * 大咖
	 */
	STAR_AVATAR(1),
	/**
	 * 本地形象
	 */
	LOCAL_AVATAR(2),
	VOICE_SHOP(3);
	
	public int mId;
	private ITEM_TYPE(int id){
		this.mId=id;
	}
}
