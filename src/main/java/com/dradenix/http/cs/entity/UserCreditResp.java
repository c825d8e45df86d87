/*
 * Reply entity for UserCreditRequest; count holds the returned credit figure.
 */
package com.dradenix.http.cs.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

public class UserCreditResp extends MJBaseRespRc
{
    public int count;
}
