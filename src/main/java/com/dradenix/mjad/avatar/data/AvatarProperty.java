/*
 * Prop ad data: an image and layer, plus its offset from the center and its click area.
 */
package com.dradenix.mjad.avatar.data;

import com.dradenix.mjad.base.data.AdImageInfo;
import com.dradenix.mjad.base.data.MojiClickData;

public class AvatarProperty extends MojiClickData {

    public AdImageInfo imageInfo; //图片
    public AvatarImageLayer imageLayer; //图层
    public int layerX;  //围绕中心点的X起点
    public int layerY;  //围绕中心点的Y起点
    public int clickX;  //点击区域的间距XY
    public int clickY;
    public int clickH;  //点击区域的宽高
    public int clickW;
}
