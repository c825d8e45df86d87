/*
 * Serializable picture record with author, size, location, weather, praise and comment fields, all
 * public and assigned directly.
 */
package com.dradenix.http.ugc.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class OnePicture implements Serializable {
	public String user_id;
	public String sns_id;
	public String nick;
	public String face;
	public int width;
	public int height;
	/**
	 * Coordinates are kept as Strings, and this class does no numeric parsing.
	 */
	public String longitude;
	public String latitude;
	public String path;
	//webp图片，为了方便预览
	public String webp_path;
	public String id;

	public boolean is_praise;
	/**
	 * praise_num is an int, while comment_num and browse_num below are Strings.
	 */
	public int praise_num;
	public String message;
	public String create_time;
	public int thumb_width;
	public int thumb_height;
	public String city_id;

	public String location;
	public String district;
	public String street;
	public String weather;
	public String temperature;
	public String comment_num;

	public String province_name;
	public String city_name;
	/**
	 * Starts as false, and nothing in this class sets it to true.
	 */
	public boolean isLocal = false;
	/** 图片的主色值*/
	public String mainColor;

	public String browse_num;

	//照片模糊处理的url
	public String vagueUrl;
	//照片分类
	public ArrayList<Integer> label_list=new ArrayList<>();
}
