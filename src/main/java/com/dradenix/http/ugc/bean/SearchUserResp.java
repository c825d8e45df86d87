/*
 * Response extending MJBaseRespRc with a list of SearchUserResultItem users.
 */
package com.dradenix.http.ugc.bean;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.ArrayList;

public class SearchUserResp extends MJBaseRespRc {
    public ArrayList<SearchUserResultItem> user_list;
}
