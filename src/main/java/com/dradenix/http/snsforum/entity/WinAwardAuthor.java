/*
 * Serializable pair of an awarded picture (id, path, like and comment counts, remark) and its
 * author's id, nick, face, level and offical_type.
 */
package com.dradenix.http.snsforum.entity;

import java.io.Serializable;

/**
 * An awarded picture of a promotion with its author.
 */
public class WinAwardAuthor implements Serializable {
    public long picture_id;
    public String path;
    public long sns_id;
    public String nick;
    public String face;
    public int level;
    public int offical_type;
    public int praise_num;
    public int comment_num;
    public String remark;
}
