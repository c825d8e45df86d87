/*
 * Serializable full order record: recipient and sender, fees, status codes, payment type, shipping
 * company and number, support contacts, the ordered postcards and the latest ship entry.
 */
package com.dradenix.http.postcard.entity;

import java.io.Serializable;
import java.util.List;

public class OrderDetail implements Serializable {
	public long order_id;
	public String order_no;
	public String receive_mobile;
	public String receive_city_name;
	public String receive_name;
	public String receive_address;
	public String create_time;
	/**
	 * expire_time is a long while create_time is a String, so the two cannot be compared directly.
	 */
	public long expire_time;
	public int total_fee;
	public int refund_status; // 是否退款
	public int pay_type;
	public int postage_fee;
	public int order_status;// 订单状态
	public String order_status_desc;
	public int coupon_fee;
	public String send_name;
	public String send_mobile;
	public int order_fee;
	public String qq_number;
	public String iphone_qq_key;
	public String android_qq_key;
	public String ship_company;
	public String ship_no;
	public String help_mobile;
	public String invalid_desc;
	public List<PostCard> postcard_list;
	public Ship ship;

	/**
	 * Also Serializable because serializing an OrderDetail walks into its ship field, and any
	 * non-serializable field there would make that fail.
	 */
	public class Ship implements Serializable {
		public String time;
		public String status;
		public String context;
	}
}
