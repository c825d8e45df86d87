/*
 * Serializable message record with public, directly assigned fields for sender, receiver, picture,
 * city, status, title, type and an expand_param payload.
 */
package com.dradenix.http.ugc.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 消息中心model
 */
public class MsgInfo implements Serializable{
    public String id;
    // FACE , NICK
    public String content;
    public String from_face;
    public String from_nick;
    // TO_NICK
    public String to_nick;
    public String from_sns_id;
    public String pic_id;
    public String pic_path;
    public int city_id;
    public String city_name;
    public long create_time;


    // 系统认证新增 STATUS(认证状态)，SOURCE_ID(申请Id), FACE, NICK
    public String status;
    public String source_id;

    //单独标题，用于任务等
    public String title;
    public int type;
    //负载字段 json 数据
    public String expand_param ;
    //消息中心数据解析
    public ArrayList<ImageInfo> mImageList=new ArrayList<>();
    /**
     * Unlike mImageList, which starts as an empty list, this list stays null until something
     * assigns it.
     */
    public ArrayList<AtInfo> mAtInfoList;
    //输入内容
    public String mInput;
}
