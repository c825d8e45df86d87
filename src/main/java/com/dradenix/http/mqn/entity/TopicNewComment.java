/*
 * Holds a comment_count and an int id, and can be carried by Java serialization.
 */
package com.dradenix.http.mqn.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.io.Serializable;

public class TopicNewComment extends MJBaseRespRc implements Serializable
{
    public int comment_count;
    public int id;

}
