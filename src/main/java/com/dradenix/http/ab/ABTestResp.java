/*
 * Response of the AB platform, holding the experiment list beside the base response fields.
 */
package com.dradenix.http.ab;

import androidx.annotation.Keep;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.io.Serializable;
import java.util.List;

/**
 * 该类以及子类 属于AB测试实验平台返回的数据字段的映射, 混淆保护此类以及子类字段不能修改.
 */
@Keep
public class ABTestResp extends MJBaseRespRc implements Serializable {

    public List<ABExpServerData> expList;
}
