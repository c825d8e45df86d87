/*
 * Response holding the pricing, copy text, page links, picture size threshold, sharing data and
 * promotional images that configure the postcard flow.
 */
package com.dradenix.http.postcard.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.ArrayList;

public class ConfigInformationResult extends MJBaseRespRc {
	/**
	 * The fees are plain ints; total_fee is sent alongside original_price and postage_fee, and no
	 * sum is computed here.
	 */
	public int original_price;
	public int postage_fee;
	public int total_fee;
	public String postage_copywriting;
	public String original_copywriting;//提示用户，单张明信片的价格
	public String total_copywriting;//汇总的文案
	public String express_delivery_copywriting;
	public String h5_url;//个人主页的地址
	public String idea_back_url;//提交需求的页面
	public int picture_size_threshold;
	public ShareInfo share_info;

	/**
	 * ShareInfo and PromotionPicture are non-static inner classes, so each instance needs an
	 * enclosing ConfigInformationResult.
	 */
	public class ShareInfo {
		public String share_url;
		public String share_image;
		public String share_description;
		public String share_title;
	}

	public ArrayList<PromotionPicture> promotion_picture_list;

	public class PromotionPicture {
		public String url;
		public int width;
		public int height;
	}
}
