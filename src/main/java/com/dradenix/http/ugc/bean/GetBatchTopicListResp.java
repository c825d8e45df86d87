/*
 * Holds a list of topic posts. Each DynamicTopic implements FriendDynamicInterface and exposes its
 * reply fields through generic getters, reporting type TOPIC. getImgList flattens img_list into
 * plain path strings, cached in imgList.
 */
package com.dradenix.http.ugc.bean;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.ArrayList;
import java.util.List;

public class GetBatchTopicListResp extends MJBaseRespRc {
    public ArrayList<DynamicTopic> list = new ArrayList<DynamicTopic>();

    /**
     * DynamicTopic is an inner, non-static class, so each instance needs an enclosing
     * GetBatchTopicListResp.
     */
    public class DynamicTopic implements FriendDynamicInterface {
        public String nick;
        public String face;
        public String sns_id;
        public int sex;
        public String address;
        public String square_id;
        public String coterie_id;
        public String content;
        /**
         * comment_count and praise_count are strings here, while the matching counts in
         * GetDynamicListResp.DynamicBean are also strings, so both can be handled through the same
         * getters.
         */
        public String comment_count;
        public String praise_count;
        public boolean is_praise;
        public long id;
        public ArrayList<DynamicTopicImage> img_list = new ArrayList<DynamicTopicImage>();
        public long create_time;
        public String name;
        public ArrayList<String> imgList = new ArrayList<String>();
        public String square_name;

        public String mInput;
        /**
         * mAtInfoList has no initializer and may be null, unlike mImageList, which starts empty.
         */
        public ArrayList<AtInfo> mAtInfoList;
        public ArrayList<ImageInfo> mImageList = new ArrayList<ImageInfo>();

        /**
         * Copies paths from img_list into imgList only while imgList is empty. Once filled, it
         * returns imgList as is, so later changes to img_list are not picked up. For example,
         * img_list holding paths a and b gives [a, b]; a second call adds nothing.
         */
        public List<String> getImgList() {
            if (imgList == null)
                imgList = new ArrayList<String>();
            // The empty branch leaves imgList unchanged when there are no source images.
            if (img_list == null || img_list.size() == 0) {

            } else if (imgList.size() == 0) {
                for (int i = 0; i < img_list.size(); i++) {
                    imgList.add(img_list.get(i).path);
                }
            }
            return imgList;
        }

        public String getAddress() {
            return address;
        }

        public String getCommentCount() {
            return comment_count;
        }

        public String getContent() {
            return content;
        }

        public String getFace() {
            return face;
        }

        public long getId() {
            return id;
        }

        /**
         * getName returns nick, while getTitle below returns the name field.
         */
        public String getName() {
            return nick;
        }

        public String getPraiseCount() {
            return praise_count;
        }

        public long getTime() {
            return create_time;
        }

        public boolean isPraised() {
            return is_praise;
        }

        public String getSnsID() {
            return sns_id;
        }

        public String getSquareId() {
            return square_id;
        }

        public int getSex() {
            return sex;
        }

        public String getTitle() {
            return name;
        }

        /**
         * Always returns TOPIC, which tells these entries apart from the live-view entries in
         * GetDynamicListResp.
         */
        public FRIEND_DYNAMIC_TYPE getType() {
            return FRIEND_DYNAMIC_TYPE.TOPIC;
        }

        public String getSquareName() {
            return square_name;
        }
    }

    /**
     * DynamicTopicImage is also an inner, non-static class that holds one image path.
     */
    public class DynamicTopicImage {
        public String path;
    }
}
