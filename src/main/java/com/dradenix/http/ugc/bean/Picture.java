/*
 * Serializable picture record with public fields and a short toString.
 */
package com.dradenix.http.ugc.bean;

import java.io.Serializable;

public class Picture implements Serializable {
	/**
	 * A fixed serialVersionUID makes Java serialization match on this constant.
	 */
	private static final long serialVersionUID = 1L;
	public String purl;
	public String url;
	public String id;
	public String picturePointID;
	public boolean isPraised;
	public String shortLocation; //短地址
	public String snsID;
	public int praiseCount;
	public String location;
	public String message;
	public String face;
	public String nick;
	public String cityName;
	public String cityid;
	public int width, height;
	public String commentcount;
	public String dt;
	public String errorCode;
	public String source = null; // 图片来源 detail
	public String userID; // 作者uid
	public String clickCount;

	/**
	 * Prints only url and face, for example url=a.jpg,face = b.jpg, and leaves every other field
	 * out.
	 */
	@Override
	public String toString() {
		return "url=" + url + ",face = " + face;
	}
}
