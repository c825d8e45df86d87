/*
 * Response wrapping one OrderDetail returned by an order lookup.
 */
package com.dradenix.http.postcard.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

public class OrderDetailResult extends MJBaseRespRc {
	public OrderDetail order;
}
