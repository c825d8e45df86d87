/*
 * Serializable feed record that gathers fields for many card kinds in one shape: ids, titles,
 * counts, paging cursors, banner and image sizes, topics, links and display flags. The nested
 * Image and ZakerTopic classes fill image_list and topic_list.
 */
package com.dradenix.http.fdsapi.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 功能：扎客的统一模型
 */
public class ZakerBaseFeed implements Serializable {
	/**
	 * Fixed rather than computed, so adding fields does not by itself make earlier serialized
	 * instances unreadable.
	 */
	private static final long serialVersionUID = 1L;
	public long id;                // 旁支类型dbid,跟详情关联的联合key之一
	public long feed_id;        //id
	public String article_id;
	public int type;            //1:广场 2:圈子
	public int show_type;       // 1:无图 2：单图 3：多图
	public int from_type;
	public String title;        //标题
	public String feed_title;        //标题
	public String content;        //副标题
	public String content_source;
	public String feed_desc;
	public String nick;
	public String icon;
	public String showName;
	public int tag;                //1直播2置顶3推荐
	public int praise_number;    //点赞数
	public int comment_number;    //评论数
	public int browse_number;
	public int flag;                //1自定义关注 2系统推荐
	public int replyNum;        //回复数
	public String previous_feed;        //上个素组的card_id 分页
	public String next_feed;            // 下个数组的card_id 分页
	public int forumId;
	public String showNameColor;    //#d8d8d8
	public String color;            //[输入shadowLayer半径 float 阴影x方向偏移 float 阴影y方向偏移 float 阴影颜色 数]
	public int comment_count;        //回复量
	public int wap_type;
	public long banner_id;
	public String banner_url;            // url
	public int banner_width;        //宽
	public int banner_height;            //高
	public String full_banner_url;


	public long createTime;    //创建时间
	public ArrayList<ZakerTopic> topic_list;      //话题
	public int showCount;    //用于扎客界面数据的群组标题显示

	/**
	 * 底部横线显示区分猜你喜欢逻辑
	 */
	public boolean is_last_position;


	public String tag_new;//主要类型区分
	public String h5_url;                // 获取更多内容的url
	public int subject_type;
	public int subject_cmcount;
	public String native_param;
	public String rec_json;
	/**
	 * Starts empty, unlike topic_list, which stays null until assigned.
	 */
	public ArrayList<Image> image_list = new ArrayList<Image>();
	public String full_feed_url;
	public String feed_url;
	public String feed_expand;
	public boolean clicked;
	public boolean is_praise;    //点赞

	public int sup_comment;        //允许评论
	public int sup_praise;        //允许点赞
	public int width;
	public int height;
	public int general_type;
	public String full_icon_url;    //完整头像icon
	public String name;    //显示的分组名
	public long publish_time;
	public int weight;
	public long create_time;
	public String source;
	public int reco_type;
	public int category_id;
	public String action_type;
	public String click_parameter;
	public String channel_code;
	public int video_w;
	public int video_h;
	public String action_from;
	/**
	 * Typed counterpart of the feed_expand text. The two are independent fields.
	 */
	public FeedExpand feedExpand;
	public String token;
	public int is_h5;
	public int third_is_video;

	/**
	 * Inner (non-static) Serializable class, so serializing an Image also writes the enclosing
	 * ZakerBaseFeed it holds a reference to.
	 */
	public class Image implements Serializable {
		public String image_url;
		public String full_image_url;
		public int image_width;
		public int image_height;
	}

	/**
	 * Inner class like Image, so the same enclosing-instance rule applies to each topic.
	 */
	public class ZakerTopic implements Serializable {
		public long id;
		public String face;
		public String nick;
		public String content;
		public int replyNum;
	}
}
