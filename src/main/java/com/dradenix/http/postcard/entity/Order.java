/*
 * One order as shown in the order list. Because the pay flag is transient, it is not serialized
 * and comes back false after deserialization.
 */
package com.dradenix.http.postcard.entity;

import java.io.Serializable;
import java.util.List;

/**
 * One order of the order list: receiver, fee, status and the front pictures of its postcards.
 */
public class Order implements Serializable {
	public String order_no;
	public String order_body;
	/**
	 * Creation time as a long.
	 */
	public long create_time;
	public int order_status;// 0 unpaid, 1 paid, 2 closed, 3 shipped
	/**
	 * The fee is an int, not a decimal amount.
	 */
	public int order_fee;
	public String receive_name;
	public String receive_mobile;
	public String receive_city_name;
	public String receive_address;
	public String ship_no;
	/**
	 * An int flag; non-zero allows opening the shipping info.
	 */
	public int is_can_look_ship_info;
	public List<String> postcard_front_url_list;
	/** Set on the client once the pay button of this order was pressed. */
	public transient boolean mPayAtOnceBtnDisable;
}
