/*
 * Holds the fields of one ad item on top of MojiClickData's click data, as public fields that
 * other code fills in and reads, such as the index used by LiveAdPresenter's merges.
 */
package com.dradenix.mjad.common.data;

import com.dradenix.mjad.base.data.AdCardNativeInfo;
import com.dradenix.mjad.base.data.AdIconInfo;
import com.dradenix.mjad.base.data.AdImageInfo;
import com.dradenix.mjad.base.data.AdPublish;
import com.dradenix.mjad.base.data.MojiClickData;
import com.dradenix.mjad.enumdata.AdCommonCloseType;
import com.dradenix.mjad.enumdata.MojiAdShowType;

import java.util.List;

public class MojiAdData extends MojiClickData {
    public String description = "";
    public String dynamic_zip_url;//动态背景地址

    public boolean isAutoRotate = false;
    public long endtime;
    public boolean showAdSign;
    public int playValidTime;

    // 推广位置唯一标识
    public String positionName;
    public long startTime;
    public int adStyle;

    /**
     * LiveAdPresenter reads this as a one-based slot position: index minus one, cast to int, is
     * the list position, and values of 0 or less are skipped.
     */
    public long index;
    public int indexType;

    /**
     * 视频广告播放 0-不开启 1-开启
     */
    public int isAutoPlay;

    /**
     * 视频广告播放时长
     */
    public long videoLength;
    public int videoType;
    public String videoFilePath;
    public String videoDetail;//视频广告文字描述
    public String videoMd5;
    public AdImageInfo videoInfo;
    public AdVideoExtendInfo adVideoExtendInfo;
    public int viewHeight;

    public MojiAdShowType showType;
    public AdCommonCloseType closeType;
    //显示次数
    public int showNum;
    public int close_btn_width;
    public int close_btn_height;
    public boolean close_btn_show;

    //0：静态图   1：gif图
    public int format;
    public int is_disappear;
    public int module_index;
    public int is_cycle;
    //动图list
    public List<AdImageInfo> imageInfos;
public     //原生图片地址
    AdImageInfo imageInfo;
    //广告图标
    public AdIconInfo iconInfo;
    //轮询显示
    public List<AdCardNativeInfo> adCardNativeInfoList;
    //(非开屏广告包括商业广告)展示策略
    public List<AdPublish> adPublishList;

}
