/*
 * Response holding one LoginInfo: banner text and colour, banner url and size, and a jump type
 * with its parameters.
 */
package com.dradenix.http.snsforum.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

public class LoginInfoResp extends MJBaseRespRc {

    public LoginInfo login_info_bean;

    public class LoginInfo {
        public String words;
        public String banner_url;
        public int jump_type;
        public int banner_height;
        public int banner_width;
        public String jump_params;
        public String words_color;
    }
}
