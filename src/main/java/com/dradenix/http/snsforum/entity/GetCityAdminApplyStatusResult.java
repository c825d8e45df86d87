/*
 * Response holding an application status code and the text of a failure reason.
 */
package com.dradenix.http.snsforum.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

public class GetCityAdminApplyStatusResult extends MJBaseRespRc {
    public int status;//	0表示从未申请，1表示未审核，2表示通过，3表示拒绝
    public String fail_reason;
}
