package com.dradenix.http.snsforum.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

/**
 * 城市管理员申请返回结果
 */
public class CityAdminApplyResult extends MJBaseRespRc {
    /**
     * 申请id
     */
    public long apply_id;
}
