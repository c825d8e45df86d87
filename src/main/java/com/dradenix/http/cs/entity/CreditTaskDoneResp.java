/*
 * Reply entity for CreditTaskDoneRequest carrying two integer point values.
 */
package com.dradenix.http.cs.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

public class CreditTaskDoneResp extends MJBaseRespRc
{
    public int points;
    public int exc_points;
}
