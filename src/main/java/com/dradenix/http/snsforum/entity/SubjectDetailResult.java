/*
 * Describes one subject with its cover, title, share text and praise state, together with the
 * pictures posted under it, the users who praised it and the subjects recommended with it. Its
 * four nested classes are plain holders with no behavior, one for each object or list in the
 * response.
 */
package com.dradenix.http.snsforum.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.List;

public class SubjectDetailResult extends MJBaseRespRc {

    public SubjectDetail subject_detail;
    public List<SubjectPicture> picture_list;
    public List<SubjectPraise> praise_list;
    public List<SubjectRecommend> recommend_subject_list;

    /**
     * Keeps share_title, share_content and share_picture_url apart from the displayed title and
     * cover.
     */
    public class SubjectDetail {

        public long id;
        public String cover_url;
        public int cover_width;
        public int cover_height;
        public String title;
        public String share_title;
        public String share_content;
        public String share_picture_url;
        public String subject_description;
        public int praise_num;
        public boolean is_praise;
    }

    /**
     * Each picture has its own praise state and count, separate from the subject's.
     */
    public class SubjectPicture {

        public long sns_id;
        public String nick;
        public String location;
        public String picture_url;
        public long picture_id;
        public int picture_width;
        public int picture_height;
        public boolean is_praise;
        public int praise_num;
        public String picture_description;
    }

    /**
     * Same fields as PicturePraise, held in a type of its own.
     */
    public class SubjectPraise {

        public long sns_id;
        public String nick;
        public String face;
        public long create_time;
        public int offical_type;
    }

    public class SubjectRecommend {

        public long id;
        public String banner_url;
        public int banner_width;
        public int banner_height;
        public String title;
    }
}
