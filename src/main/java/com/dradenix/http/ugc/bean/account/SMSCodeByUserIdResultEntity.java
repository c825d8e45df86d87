/*
 * Two int flags read as the server sends them, is_registered and is_binded, beside the shared
 * response code.
 */
package com.dradenix.http.ugc.bean.account;

import com.dradenix.requestcore.entity.MJBaseRespRc;

/**
 * Whether a mobile number is already registered or bound to an account.
 */
public class SMSCodeByUserIdResultEntity extends MJBaseRespRc {
    public int is_registered;
    public int is_binded;
}
