/*
 * Serializable coupon record whose equality is decided by id alone.
 */
package com.dradenix.http.postcard.entity;

import java.io.Serializable;

public class Coupon implements Serializable {
	public long id;
	public String title;
	public String start_date;
	public String end_date;
	public String description;
	public int use_threshold;
	public String use_threshold_description;
	public int amount;
	public int is_use;

	@Override
	public boolean equals(Object obj) {
		if(obj == null){
			return false;
		}
		if(obj == this){
			return true;
		}
		// Ids are compared by subtraction, so two coupons with id 42 match whatever their title,
		// dates or amount.
		if(obj != null && obj instanceof Coupon && ((Coupon)obj).id - this.id == 0){
			return true;
		}
		return false;
	}
}
