/*
 * Requests the address/get_lately_ship_address resource. Nothing is added to the body, which is
 * sent as a JSON POST with default parameter encryption and typed as AddressResult.
 */
package com.dradenix.http.postcard;

import com.dradenix.http.postcard.entity.AddressResult;
import com.dradenix.requestcore.encrypt.DefaultEncryptParamImpl;
import com.dradenix.requestcore.method.MJMethod;
import com.dradenix.requestcore.method.POST_JSON;

public class GetLatelyShipAddressRequest extends BasePostcardRequest<AddressResult> {

	public GetLatelyShipAddressRequest() {
		super("address/get_lately_ship_address");
	}

	@Override
	protected MJMethod method() {
		return new POST_JSON(new DefaultEncryptParamImpl());
	}

}
