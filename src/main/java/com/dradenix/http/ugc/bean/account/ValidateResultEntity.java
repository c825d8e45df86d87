/*
 * Holds one boolean, is_available, on top of the shared response code and description.
 */
package com.dradenix.http.ugc.bean.account;

import com.dradenix.requestcore.entity.MJBaseRespRc;

/**
 * Whether a mobile number and its SMS code were accepted.
 */
public class ValidateResultEntity extends MJBaseRespRc {
    public boolean is_available;
}
