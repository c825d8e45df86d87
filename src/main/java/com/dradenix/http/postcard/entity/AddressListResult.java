/*
 * Response wrapper carrying the list of saved addresses returned by the service.
 */
package com.dradenix.http.postcard.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.List;

public class AddressListResult extends MJBaseRespRc {
	public List<Address> address_list;
}
