/*
 * Fetches the details of a single order identified by its order number. The number is sent
 * unchanged, and the JSON POST response is typed as OrderDetailResult.
 */
package com.dradenix.http.postcard;

import com.dradenix.http.postcard.entity.OrderDetailResult;
import com.dradenix.requestcore.encrypt.DefaultEncryptParamImpl;
import com.dradenix.requestcore.method.MJMethod;
import com.dradenix.requestcore.method.POST_JSON;

public class OrderDetailRequest extends BasePostcardRequest<OrderDetailResult> {
	public OrderDetailRequest(String order_no) {
		super("order/order_info");
		addKeyValue("order_no", order_no);
	}

	@Override
	protected MJMethod method() {
		return new POST_JSON(new DefaultEncryptParamImpl());
	}
}
