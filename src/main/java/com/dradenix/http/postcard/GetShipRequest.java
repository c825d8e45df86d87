/*
 * Fetches shipping information for one order number. The number is sent unchanged in a JSON POST
 * with default parameter encryption, and the response is typed as ShipResult.
 */
package com.dradenix.http.postcard;

import com.dradenix.http.postcard.entity.ShipResult;
import com.dradenix.requestcore.encrypt.DefaultEncryptParamImpl;
import com.dradenix.requestcore.method.MJMethod;
import com.dradenix.requestcore.method.POST_JSON;

public class GetShipRequest extends BasePostcardRequest<ShipResult> {
	public GetShipRequest(String order_no) {
		super("ship/get_ship_info");
		addKeyValue("order_no", order_no);
	}

	@Override
	protected MJMethod method() {
		return new POST_JSON(new DefaultEncryptParamImpl());
	}
}
