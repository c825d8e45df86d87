/*
 * Holds a count string and a list of inner TopicInfo entries, each with id, name, mInput and
 * ImageInfo and AtInfo lists.
 */
package com.dradenix.http.mqn.entity;

import com.dradenix.http.ugc.bean.AtInfo;
import com.dradenix.http.ugc.bean.ImageInfo;
import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.io.Serializable;
import java.util.ArrayList;

public class TopInfoResp extends MJBaseRespRc implements Serializable
{

    public String count;

    public ArrayList<TopicInfo> topic_list = new ArrayList<>();

    /**
     * A separate type from the top-level TopicInfo in this package; inner and non-static, so each
     * needs an enclosing TopInfoResp. mAtInfoList stays null until assigned.
     */
    public class TopicInfo implements Serializable
    {
        public String id;
        public String name;
        public String mInput;
        public ArrayList<ImageInfo> mImageList = new ArrayList<>();
        public ArrayList<AtInfo> mAtInfoList;
    }
}
