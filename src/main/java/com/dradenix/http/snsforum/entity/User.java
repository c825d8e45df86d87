/*
 * Serializable user record with profile fields, follow-state flags and a like count, so a whole
 * instance can be handed between components.
 */
package com.dradenix.http.snsforum.entity;

import java.io.Serializable;

/**
 * A user as the search lists show one.
 */
public class User implements Serializable {
    public long sns_id;
    public String nick;
    public String face;
    public String sign;
    public int offical_type;
    public boolean is_concern;
    public boolean is_followed;
    public boolean is_fans;
    public String face_url;
    public String officla_title;
    public int praise_num;
}
