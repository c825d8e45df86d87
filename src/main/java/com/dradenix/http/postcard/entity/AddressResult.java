/*
 * Response carrying one recipient address plus the sender's name and mobile.
 */
package com.dradenix.http.postcard.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

public class AddressResult extends MJBaseRespRc {
	public Address address;
	public String send_name;
	public String send_mobile;
}
