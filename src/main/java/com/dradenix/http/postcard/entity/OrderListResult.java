/*
 * Order list response carrying the total count, the orders and a personal page link.
 */
package com.dradenix.http.postcard.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.List;

public class OrderListResult extends MJBaseRespRc {
	public String h5_url; // 个人主页
	public int total_count; // 总数
	public List<Order> order_list;
}
