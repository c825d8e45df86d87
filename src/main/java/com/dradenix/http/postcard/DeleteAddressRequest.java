/*
 * Asks the postcard service to delete the saved address with the given id. Unlike
 * AddAddressRequest, the id is sent whatever its value, zero or negative included.
 */
package com.dradenix.http.postcard;

import com.dradenix.requestcore.encrypt.DefaultEncryptParamImpl;
import com.dradenix.requestcore.entity.MJBaseRespRc;
import com.dradenix.requestcore.method.MJMethod;
import com.dradenix.requestcore.method.POST_JSON;

public class DeleteAddressRequest extends BasePostcardRequest<MJBaseRespRc> {

	public DeleteAddressRequest(long addressId) {
		super("address/del_address");
		addKeyValue("address_id", addressId);
	}

	@Override
	protected MJMethod method() {
		return new POST_JSON(new DefaultEncryptParamImpl());
	}
}
