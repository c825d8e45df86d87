/*
 * Asks the postcard service to delete the order with the given order number. The number is sent
 * unchanged in a JSON POST with default parameter encryption.
 */
package com.dradenix.http.postcard;

import com.dradenix.requestcore.encrypt.DefaultEncryptParamImpl;
import com.dradenix.requestcore.entity.MJBaseRespRc;
import com.dradenix.requestcore.method.MJMethod;
import com.dradenix.requestcore.method.POST_JSON;

/**
 * 删除明信片订单
 */
public class DeleteOrderRequest extends BasePostcardRequest<MJBaseRespRc> {
	public DeleteOrderRequest(String order_no) {
		super("order/del_order");
		addKeyValue("order_no", order_no);
	}

	@Override
	protected MJMethod method() {
		return new POST_JSON(new DefaultEncryptParamImpl());
	}

}
