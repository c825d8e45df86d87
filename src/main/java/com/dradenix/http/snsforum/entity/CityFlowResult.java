/*
 * Response for a city board, holding a description, one city banner, a list of link banners and
 * the board admin, each shape in its own inner class.
 */
package com.dradenix.http.snsforum.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.List;

/**
 * 城市板块信息返回
 */
public class CityFlowResult extends MJBaseRespRc {
	public String city_desc;
	// 城市区域Icon
	public Banner city_banner;

	public List<MaFengBanner> mafeng_banner_list;
	// 板块管理员信息
	public CityAdmin city_admin;

	/**
	 * A plain holder with no getters, separate from the IBanner-implementing Banner classes in
	 * this package.
	 */
	public class Banner {
		public String path;
		public int width;
		public int height;
		public String city_name;
		public String remark;
		public long city_id;
		public int thumb_width;
		public int thumb_height;
		public long id;
		public String nick;
		public int ranking;
	}

	public class MaFengBanner {
		public String banner_url;
		public String h5_url;
		public String h5_name;
		public String h5_introduce;
		public int index;
		public int banner_width;
		public int banner_height;
	}

	public class CityAdmin {
		public int is_offical_qua;
		public String nick;
		public String face;
		public long sns_id;
	}
}
