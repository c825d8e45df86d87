/*
 * Plain data holder with public, mutable fields and no behaviour. Fields are filled after
 * construction, so any string may still be null and any int may still be 0 when read.
 */
package com.dradenix.skinshop.entiy;

/**
 * 皮肤小铺首页横幅：左侧为推荐位，右侧为热门榜，另带作者与单个皮肤信息（由 XmlParser.parseSkinBanner 填充）
 */
public class SkinBanner {
    // 横幅类型：推荐专题、单个皮肤、作者或网页
    public String type;
    public String recommendId;
    public String title;
    public String content;
    public String wapUrl;

    public String leftBackUrl;
    public String leftDesc;
    public int leftWidth;
    public int leftHeight;

    public String rightBackUrl;
    public String rightDesc;
    public int rightWidth;
    public int rightHeight;

    public String authorId;
    public String authorIcon;
    public String authorName;
    public String authorDesc;
    public String authorDownCount;
    public String suitSkinNum;

    public SkinSDInfo skinInfo;
}
