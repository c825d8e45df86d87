/*
 * Holds a list of banners. Each banner has a jump address, a type, and content fields shared by
 * activities and pictures.
 */
package com.dradenix.http.ugc.bean;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.io.Serializable;
import java.util.List;

public class LiveViewBannerResp extends MJBaseRespRc {
    public List<BannerParams> list;

    public static class BannerParams implements Serializable {
        /**
         * Both nested classes pin serialVersionUID, so saved forms stay readable while fields
         * change in compatible ways.
         */
        private static final long serialVersionUID = -8114574738218360604L;
        public String banner_url = null; //活动、攻略、横幅的跳转地址

        public String banner_type; //横幅类型
        public BannerContent banner_content;
    }

    public static class BannerContent implements Serializable {
        private static final long serialVersionUID = 197311293263505440L;
        public String id; //活动ID

        //共用信息
        public String face; //发起者头像
        public String nick; //发起者昵称
        public String sns_id; //发起者SNSID
        public String wap_url; //wap地址
        public String water_mark; //水印地址
        public String photho_describe; //图片描述
        public String activity_describe; //活动描述
        public String location; //位置
        public String temperature; //温度
        public String weather; //天气
        public String people_num; //参加人数
        public String start_time; //开始时间
        public String create_time;  //创建时间
        public String modify_time; //修改时间
        /**
         * praise_num is an int, while the other counts here, such as people_num, are strings.
         */
        public int praise_num; //喜欢人数

        public String title; //活动标题
        public String remain_day; //剩余天数
    }
}
