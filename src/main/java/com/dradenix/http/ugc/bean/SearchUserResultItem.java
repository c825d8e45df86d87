/*
 * Serializable user search hit with follow and fan flags.
 */
package com.dradenix.http.ugc.bean;

import java.io.Serializable;

public class SearchUserResultItem implements Serializable {
    public String face_url;
    //评论的时候，后台使用的字段
    public Integer type;
    public Long sns_id;
    public Long create_time;
    public String nick;
    public Long user_id;
    public boolean is_followed;
    public boolean is_fans;

}
