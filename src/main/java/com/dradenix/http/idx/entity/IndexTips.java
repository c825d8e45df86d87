/*
 * Response entity for a list of tips, each tying a title, description, picture path and H5 link to
 * a live index id and level, plus one H5 URL for the whole list.
 */
package com.dradenix.http.idx.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.ArrayList;

public class IndexTips extends MJBaseRespRc {
    public ArrayList<IndexTip> list;
    public String listH5url;

    public class IndexTip {
        public int id;

        public long createTime;

        public int liveIndexId;

        public int liveIndexLevel;

        public int tipType;

        public String tipTitle;

        public String tipDesc;

        public String picturePath;

        public String h5url;

    }

}
