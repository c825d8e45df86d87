/*
 * Holds one feedback message along with fields for showing it locally, such as send status,
 * first-item flag and local image path.
 */
package com.dradenix.http.ugc.bean;

import com.dradenix.requestcore.entity.MJBaseRespRc;

/**
 * 反馈的item的基本信息
 */
public class FeedBackData extends MJBaseRespRc {
    public String from_sns_id=null;
    public String reply_type;
    public long create_time;
    public String type;
    public String content;

    //发送状态
    public int send_status = 2;
    public String img_url;
    public String id;

    public boolean isFirst;
    public String imagePath;
}
