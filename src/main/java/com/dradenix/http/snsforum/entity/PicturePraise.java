package com.dradenix.http.snsforum.entity;

import java.io.Serializable;

/**
 * One entry of a picture's praise list: who praised it (sns_id, nick, face), when (create_time),
 * and their offical_type.
 */
public class PicturePraise implements Serializable {
    public long sns_id;
    public String nick;
    public String face;
    public long create_time;
    public int offical_type;
}
