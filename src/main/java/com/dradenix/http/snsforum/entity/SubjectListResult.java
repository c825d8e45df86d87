/*
 * Maps one page of subjects: subject_list holds each subject's id, title, banner size and address,
 * and its like and comment counts.
 */
package com.dradenix.http.snsforum.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One page of subjects.
 */
public class SubjectListResult extends MJBaseRespRc {
    public ArrayList<Subject> subject_list;
    /**
     * Send this back to fetch the page after this one; has_more false marks the last page.
     */
    public String page_cursor;
    public boolean has_more;

    public static class Subject implements Serializable {
        public long id;
        public String title;
        public String banner_url;
        public int banner_width;
        public int banner_height;
        public int praise_num;
        public int comment_num;
    }
}
