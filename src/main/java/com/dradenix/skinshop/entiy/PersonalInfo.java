/*
 * Carries a user's social-account and profile data as public string fields, with counts and dates
 * kept as text too. It implements Serializable so the whole object can be passed or stored in one
 * piece.
 */
package com.dradenix.skinshop.entiy;

import java.io.Serializable;

public class PersonalInfo implements Serializable{

	/**
	 * Fixed version id; changing it makes copies serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * 社交账号ID
	 */
	public String sns_id;
	/**
	 * 服务端用户ID
	 */
	public String user_id;
	/**
	 * 微博昵称
	 */
	public String sns_name;
	/**
	 * 微博类型
	 */
	public String type;
	/**
	 * 用户状态
	 */
	public String status;
	/**
	 * 创建时间
	 */
	public String create_time;
	/**
	 * 用户头像
	 */
	public String face;
	/**
	 * 昵称
	 */
	public String nick;
	/**
	 * 个人页面背景图片url
	 */
	public String background_url;
	/**
	 * 电子邮箱
	 */
	public String email;
	/**
	 * 电话
	 */
	public String mobile;
	/**
	 * 性别
	 */
	public String sex;
	/**
	 * 出生日期
	 */
	public String birth;
	/**
	 * 所在城市
	 */
	public String city;
	/**
	 * 签名
	 */
	public String sign;
	/**
	 * 粉丝数量
	 */
	public String followed_count;
	/**
	 * 关注的人数
	 */
	public String following_count;
	@Override
	public String toString() {
		// Only the fields up to birth appear in the text; city, sign and both follow counts are
		// left out.
		return "PersonalInfo [sns_id=" + sns_id + ", user_id=" + user_id
				+ ", sns_name=" + sns_name + ", type=" + type + ", status="
				+ status + ", create_time=" + create_time + ", face=" + face
				+ ", nick=" + nick + ", background_url=" + background_url
				+ ", email=" + email + ", mobile=" + mobile + ", sex=" + sex
				+ ", birth=" + birth + "]";
	}


}
