/*
 * Fetches one page of orders filtered by status. Status, page number and page size are passed
 * straight through as ints, so the server decides paging rules such as which number the first page
 * has.
 */
package com.dradenix.http.postcard;

import com.dradenix.http.postcard.entity.OrderListResult;
import com.dradenix.requestcore.encrypt.DefaultEncryptParamImpl;
import com.dradenix.requestcore.method.MJMethod;
import com.dradenix.requestcore.method.POST_JSON;

public class GetOrderListRequest extends BasePostcardRequest<OrderListResult> {
	public GetOrderListRequest(int order_status, int page_no, int page_size) {
		super("order/order_list");
		addKeyValue("order_status", order_status);
		addKeyValue("page_no", page_no);
		addKeyValue("page_size", page_size);
	}

	@Override
	protected MJMethod method() {
		return new POST_JSON(new DefaultEncryptParamImpl());
	}
}
