/*
 * Response extending MJBaseRespRc with the same fields as SubjectDetailResp: picture and praise
 * lists, boxed counts, a cursor and the subject text.
 */
package com.dradenix.http.ugc.bean;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.ArrayList;
import java.util.List;

public class SubjectPraiseListResp extends MJBaseRespRc {
    /**
     * Both lists are final and start empty, so they are never null.
     */
    public final List<OnePicture> picture_list = new ArrayList<>();
    public final List<Praise> praise_list = new ArrayList<>();

    public Integer praise_count;
    public Boolean is_praise_subject;
    public Integer total_pic_num;
    public String page_cursor;
    public String id;
    public String back_url;
    public String title;
    public String content;



}
