package com.dradenix.http.snsforum.entity;

/**
 * Adds title and type accessors. isDelete() and showHotIcon() stay false unless a subclass
 * overrides the IPictureImpl defaults.
 */
public abstract class ITextPicture extends IPictureImpl {

    /**
     * 主标题 相当于name字段 当前所有有标题的地方均使用此标题
     * title：作为本地小图标题
     *
     * @return
     */
    public abstract String title();

    /**
     * 副标题
     * titleSecond：作为本地飞入飞出的入场标题
     * 不支持居中的类型使用副标题
     *
     * @return
     */
    public abstract String titleSecond();

    /**
     * 备注
     * remark：作为本地飞入飞出的备注文字
     * 不支持居中的类型使用备注
     *
     * @return
     */
    public abstract String remark();

    /**
     * 0:分组图片(长图)
     * 1:分组图片(横图）长图
     * 2:话题（长图）
     * 3:banner（横图）长图
     * 4:话题（横图）横图
     * 5:banner(横图)横图
     *
     * @return
     */
    public abstract int type();

    /**
     * 否带有广告标记
     */
    public abstract boolean isAd();

}
