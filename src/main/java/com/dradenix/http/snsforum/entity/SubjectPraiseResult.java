/*
 * Carries the subject's like count that the server returns after a like.
 */
package com.dradenix.http.snsforum.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

/**
 * Answer to liking a subject.
 */
public class SubjectPraiseResult extends MJBaseRespRc {
    public int praise_num;
}
