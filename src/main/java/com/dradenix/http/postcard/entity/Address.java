/*
 * Postal address of a postcard recipient, serializable so it can be passed whole, with a value
 * comparison that ignores the id.
 */
package com.dradenix.http.postcard.entity;

import java.io.Serializable;

public class Address implements Serializable {
	public long id;
	public String receive_name;
	public String receive_mobile;
	public String receive_address;
	public String receive_city_name;

	/**
	 * 和目标值比较，是否一致没
	 */
	public boolean equalsValue(Address target) {
		if (target == null) {
			return false;
		}
		// Compares only the four receive_ fields, so records with ids 3 and 7 but equal text count
		// as the same.
		return target.receive_name.equals(receive_name)
				&& target.receive_mobile.equals(receive_mobile)
				&& target.receive_address.equals(receive_address)
				&& target.receive_city_name.equals(receive_city_name);
	}

}
