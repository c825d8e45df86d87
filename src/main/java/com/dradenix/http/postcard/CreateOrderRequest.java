/*
 * Builds the postcard order-creation request from a plain parameter holder. The constructor copies
 * the CreateOrderParam fields into request keys: most strings go as they are, while several
 * optional fields are added only when they hold a usable value. The request is sent as a JSON POST
 * with default parameter encryption.
 */
package com.dradenix.http.postcard;

import android.text.TextUtils;

import com.dradenix.http.postcard.entity.PosterCardOrderInfoResult;
import com.dradenix.requestcore.encrypt.DefaultEncryptParamImpl;
import com.dradenix.requestcore.method.MJMethod;
import com.dradenix.requestcore.method.POST_JSON;

/**
 * 创建明信片订单
 */
public class CreateOrderRequest extends BasePostcardRequest<PosterCardOrderInfoResult> {
	public CreateOrderRequest(CreateOrderRequest.CreateOrderParam param) {
		super("order/init_order");
		// A null param gives a request with no keys at all, only the path.
		if (param != null) {
			addKeyValue("postcard_receive_name", param.postcard_receive_name);
			addKeyValue("postcard_send_name", param.postcard_send_name);
			addKeyValue("post_mark", param.post_mark);
			addKeyValue("postcard_content",param.postcard_content);
			addKeyValue("receive_name", param.receive_name);
			addKeyValue("receive_mobile", param.receive_mobile);
			addKeyValue("receive_city_name", param.receive_city_name);
			addKeyValue("receive_address", param.receive_address);
			if (!TextUtils.isEmpty(param.send_mobile)) {
				addKeyValue("send_mobile", param.send_mobile);
			}
			addKeyValue("postcard_picture_url", param.postcard_picture_url);
			// Zero is a valid type and is sent, and unset int fields default to 0; only a negative
			// value leaves the key out. Width and height below must be above zero to be sent.
			if (param.postcard_picture_type >= 0) {
				addKeyValue("postcard_picture_type", param.postcard_picture_type);
			}
			if (param.postcard_picture_width > 0) {
				addKeyValue("postcard_picture_width", param.postcard_picture_width);
			}
			if (param.postcard_picture_height > 0) {
				addKeyValue("postcard_picture_height", param.postcard_picture_height);
			}
			addKeyValue("postcard_front_url", param.postcard_front_url);
			addKeyValue("postcard_template", param.postcard_template);
			addKeyValue("pay_type", param.pay_type);
			if (!TextUtils.isEmpty(param.order_no)) {
				addKeyValue("order_no", param.order_no);
			}
			// The coupon id goes out as a decimal string, so 12 is sent as "12"; a value of 0 or
			// less leaves the key out. order_fee is always sent, even as "0".
			if (param.coupon_ids > 0) {
				addKeyValue("coupon_ids", String.valueOf(param.coupon_ids));
			}
			addKeyValue("order_fee",String.valueOf(param.order_fee));

			if(!TextUtils.isEmpty(param.send_name)){
				addKeyValue("send_name",param.send_name);
			}
			addKeyValue("receive_msg_flag",param.receive_msg_flag);
		}
	}

	@Override
	protected MJMethod method() {
		return new POST_JSON(new DefaultEncryptParamImpl());
	}

	/**
	 * Mutable holder that the caller fills in. Unset numbers stay 0, which leaves width, height
	 * and coupon out of the request but still sends type, template, pay type, fee and message
	 * flag.
	 */
	public static class CreateOrderParam {
		public String postcard_receive_name;
		public String postcard_send_name;
		public String post_mark;
		public String postcard_content;
		public String receive_name;
		public String receive_mobile;
		public String receive_city_name;
		public String receive_address;
		public String send_mobile;
		public String postcard_picture_url;
		public int postcard_picture_type;
		public int postcard_picture_width;
		public int postcard_picture_height;
		public String postcard_front_url;
		public int postcard_template;
		public int pay_type;
		public String order_no;
		public long coupon_ids;
		public long order_fee;
		public String send_name;
		public int receive_msg_flag;
	}

}
