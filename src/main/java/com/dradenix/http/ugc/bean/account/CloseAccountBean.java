/*
 * Returns the account's status after a close request, on top of the base response.
 */
package com.dradenix.http.ugc.bean.account;

import com.dradenix.requestcore.entity.MJBaseRespRc;

/**
 * The answer to closing the account, with the account's new status.
 */
public class CloseAccountBean extends MJBaseRespRc {
    public int status;
}
