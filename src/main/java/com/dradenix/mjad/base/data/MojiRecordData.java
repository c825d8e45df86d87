/*
 * Serializable base holding report parameters, tracking URLs, ad position, size, logo, location
 * and touch coordinates for one ad; MojiClickData extends it with click fields. Most tracking
 * strings start empty rather than null, while conversionUrl, advertiser, lat and lon start null.
 * The constructor sets the four touch coordinates to -999 so that "no touch recorded" can be told
 * apart from a real position of 0.
 */
package com.dradenix.mjad.base.data;

import com.dradenix.mjad.enumdata.MojiAdPosition;
import com.dradenix.mjad.gdt.data.DownloadMonitors;

import java.io.Serializable;

/**
 * 主要保存第三方广告需要的参数
 */
public class MojiRecordData implements Serializable {
    /**
     * Fixing the version at 1 keeps Java serialization from computing it from the class shape, so
     * editing fields does not by itself reject earlier serialized data.
     */
    private static final long serialVersionUID = 1L;
    /**
     * 第三方广告id
     */
    public long id=0;
    /**
     * 广告展示参数
     */
    public String adShowParams = "";
    /**
     * 广告点击参数
     */
    public String adClickParams= "";
    /**
     * 标记展示点击转换
     */
    public String conversionUrl;
    /**
     * 点击统计上报url
     */
    public String clickStaticsUrl= "";
    /**
     * 展示统计上报
     */
    public String showStaticsUrl= "";
    /**
     * 关闭统计上报
     */
    public String closeStaticsUrl= "";
    /**
     * 广告是否是替换了默认
     */
    public boolean isReplaceAvatra;
    /**
     * 广告位置数据
     */
    public MojiAdPosition position;
    public int viewWidth;
    public int adViewHeight;
    public int adPrice;
    /**
     * 广告主
     */
    public String advertiser;
    public AdImageInfo  logo;
    public int  logoStyle;
    public int  isShowLogo;
    public String address;

    /**
     * 纬度
     */
    public String lat;

    public String lon;

    /**
     * Starts at -999 from the constructor; a value of -999 means no touch position has been
     * stored.
     */
    public int down_x;
    public int down_y;
    public int up_x;
    public int up_y;
    /**
     * 是否需要追加坐标
     */
    public int addCoordinate;

    public int property_type;

    // The ad's place in its group (a pair of icons, a replace-avatar card), as the server gives it.
    public int index;

    public String sessionId;



    public WeChatMiniProgram weChatMiniProgram;


    /**
     * 下载监测链接
     */
    public DownloadMonitors downloadMonitors;


    /**
     * Only the coordinates get non-default values here; every other field keeps its declared
     * initializer.
     */
    public MojiRecordData(){
        down_x = -999;
        down_y = -999;
        up_x = -999;
        up_y = -999;
    }
}
