package com.dradenix.mjad.base.data;

import com.dradenix.mjad.enumdata.MojiAdOpenType;
import com.dradenix.mjad.enumdata.MojiAdPositionStat;
import com.dradenix.mjad.enumdata.MojiAdSdkType;
import com.dradenix.mjad.enumdata.MojiAdSkipType;
import com.dradenix.mjad.enumdata.ThirdAdPartener;
import com.dradenix.mjad.reddot.data.AdRedDot;

/**
 * sdk 点击上报参数
 */
public class MojiClickData extends MojiRecordData {

    /**
     * 跳转类型
     */
    public MojiAdSkipType skipType = MojiAdSkipType.SKIPIN;
    /**
     * 打开点击url的方式
     */
    public MojiAdOpenType openType = MojiAdOpenType.OPEN_DEFAULT_URL;
    /**
     * sdk类型
     */
    public MojiAdSdkType sdkType;
    /**
     * 合作类型
     */
    public ThirdAdPartener partener = ThirdAdPartener.PARTENER_NONE;
    /**
     * 标题
     */
    public String title = "";
    /**
     * 小红点
     */
    public AdRedDot adRedDot;
    /**
     * 广告位置统计类型
     */
    public MojiAdPositionStat adPositionStat;
    /**
     * 点击url
     */
    public String clickUrl;
}
