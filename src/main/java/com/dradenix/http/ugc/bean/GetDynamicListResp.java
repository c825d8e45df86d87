/*
 * Holds a page of live-view dynamic entries and a page cursor. Each entry implements
 * FriendDynamicInterface through the same getter names as DynamicTopic, so both kinds can be read
 * the same way. Some getters return fixed values.
 */
package com.dradenix.http.ugc.bean;

import android.text.TextUtils;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.ArrayList;
import java.util.List;

public class GetDynamicListResp extends MJBaseRespRc {
    public List<DynamicBean> dynamicBeanList = new ArrayList<DynamicBean>();
    public String page_cursor;


    /**
     * This inner DynamicBean is a separate class from the top-level DynamicBean in the same
     * package, so imports must choose the right one.
     */
    public class DynamicBean implements FriendDynamicInterface {
        public long dynamicId;
        /**
         * SNS用户ID
         */
        public String snsId;
        /**
         * 创建时间
         */
        public long createTime;
        public long id;
        /**
         * 昵称
         */
        public String nick;

        /**
         * 头像路径
         */
        public String face;
        public boolean isPraise;
        /**
         * 位置
         */
        public String location;
        /**
         * 点赞数量
         */
        public String praiseNum;
        public String commentNum;
        public int dynamicType;
        public String picturePath;
        public ArrayList<String> imgList = new ArrayList<String>();


        /**
         * Adds picturePath as the single image only when imgList is empty and picturePath is
         * non-empty. For example, an empty list with picturePath p gives [p]; a second call sees
         * size 1 and adds nothing.
         */
        public List<String> getImgList() {
            if (imgList == null)
                imgList = new ArrayList<String>();
            if (imgList.size() == 0 && !TextUtils.isEmpty(picturePath)) {
                imgList.add(picturePath);
            }
            return imgList;
        }

        public String getAddress() {
            return location;
        }

        public String getCommentCount() {
            return commentNum;
        }

        /**
         * Always returns null, so code shared with DynamicTopic must handle null content.
         */
        public String getContent() {
            return null;
        }

        public String getFace() {
            return face;
        }

        /**
         * Returns dynamicId, not the separate id field.
         */
        public long getId() {
            return dynamicId;
        }

        public String getName() {
            return nick;
        }

        public String getPraiseCount() {
            return praiseNum;
        }

        public long getTime() {
            return createTime;
        }

        public boolean isPraised() {
            return isPraise;
        }

        public String getSnsID() {
            return snsId;
        }

        /**
         * Returns 1 for every entry, whatever the data holds.
         */
        public int getSex() {
            return 1;
        }

        /**
         * Always returns null, so callers must not rely on a title for live-view entries.
         */
        public String getTitle() {
            return null;
        }

        public FRIEND_DYNAMIC_TYPE getType() {
            return FRIEND_DYNAMIC_TYPE.LIVEVIEW;
        }
    }
}
