/*
 * Maps to_clear_list, a list of display lines; Gson leaves it null when the key is missing.
 */
package com.dradenix.http.ugc.bean.account;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.List;

/**
 * What closing the account will clear, one line each.
 */
public class CloseAccountCleanInfoBean extends MJBaseRespRc {
    public List<String> to_clear_list;
}
