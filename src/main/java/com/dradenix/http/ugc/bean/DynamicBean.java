/*
 * Holds one dynamic post whose id, time, images and location can arrive under either of two
 * spellings. The four getters below prefer the camelCase field and fall back to the snake_case
 * one, so callers get one value whichever form was filled.
 */
package com.dradenix.http.ugc.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 动态数据
 *
 */
public class DynamicBean implements Serializable {
    private String sns_id;

    public String content;

    public int praise_count;

    public int comment_count;

    private long create_time;

    public String nick;

    private ArrayList<ImageList> img_list;

    public boolean is_praise;

    public String square_name;

    public String name;

    /**
     * 动态ID
     */
    public String dynamicId;
    /**
     * SNS用户ID
     */
    private String snsId;
    /**
     * 创建时间
     */
    private long createTime;
    /**
     * 性别
     */
    public String sex;
    /**
     * 头像路径
     */
    public String face;
    /**
     * 位置
     */
    private String location;
    private String address;
    /**
     * 动态内容
     */
    public String remark;
    /**
     * 点赞数量
     */
    public int praiseNum = 0;
    public boolean hasPraised;
    public int commentNum;
    public int replyNum;
    public int type;

    public String vagueUrl;
    public int dynamicType;
    public boolean isPraise;
    public String picturePath;
    /**
     * 动态id
     */
    public String id;

    public boolean is_following;

    /**
     * 区域色
     */
    public String mainColor;
    private ArrayList<ImageList> imageList;

    /**
     * A null or empty snsId falls back to sns_id, which may itself be null.
     */
    public String getSnsId() {
        if (!TextUtils.isEmpty(snsId))
            return snsId;
        return sns_id;
    }

    /**
     * Zero counts as unset: a createTime of 0 falls back to create_time, so a real time value of 0
     * cannot be told apart from a missing one.
     */
    public long getCreateTime() {
        if (0 != createTime)
            return createTime;
        return create_time;
    }

    /**
     * Only null falls back here. An empty but non-null imageList is returned as it is, even when
     * img_list has entries.
     */
    public ArrayList<ImageList> getImageList() {
        if (null != imageList)
            return imageList;
        return img_list;
    }

    /**
     * A null or empty location falls back to address.
     */
    public String getLocation() {
        if (!TextUtils.isEmpty(location))
            return location;
        return address;
    }

    /**
     * One image entry that holds only its path.
     */
    public static class ImageList {
        public String path;
    }
}
