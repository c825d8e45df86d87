/*
 * Fetches the saved address list from the postcard service. The request adds no parameters of its
 * own and is sent as a JSON POST with default parameter encryption.
 */
package com.dradenix.http.postcard;

import com.dradenix.http.postcard.entity.AddressListResult;
import com.dradenix.requestcore.encrypt.DefaultEncryptParamImpl;
import com.dradenix.requestcore.method.MJMethod;
import com.dradenix.requestcore.method.POST_JSON;

public class GetAddressListRequest extends BasePostcardRequest<AddressListResult> {
	public GetAddressListRequest() {
		super("address/get_address_list");
	}

	@Override
	protected MJMethod method() {
		return new POST_JSON(new DefaultEncryptParamImpl());
	}
}
