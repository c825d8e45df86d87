/*
 * Reply entity for DuibaURLRequest carrying three URL strings.
 */
package com.dradenix.http.cs.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

public class DuibaURLResp extends MJBaseRespRc
{
    public String url_red;
    public String url_sign_in;
    public String url;
}
