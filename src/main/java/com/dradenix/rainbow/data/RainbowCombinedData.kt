/*
 * A mutable result object that RainbowCombinedLiveData fills and posts again. Its lists are reused
 * and refilled in place, so observers receive the same instance each time. picCount is the number
 * of picture pages that came back non-empty, and isMore and pageCursor come from the latest
 * picture page.
 */
package com.dradenix.rainbow.data

import com.dradenix.http.rainbow.RainbowForecast
import com.dradenix.http.snsforum.entity.RainbowPicList

/**
 * @Desc 彩虹主页面返回数据
 * @Desc   包括三类数据 主要彩虹数据 彩虹图片 分享弹窗图片和文案
 * @ClassPath com.dradenix.rainbow.data.RainbowCombinedData
 */
class RainbowCombinedData {

    var isMore: Int? = null
    var pictures: MutableList<RainbowPicList.RainbowPic>? = null;
    var pageCursor: String? = null
    var rainbows: MutableList<RainbowForecast.Rainbow>? = null;
    var shares: MutableList<RainbowForecast.Share>? = null
    var refresh: Boolean = false;
    var shareImages: MutableList<String>? = null;
    var shareDrafts: MutableList<String>? = null;
    var shareTitles: MutableList<String>? = null;
    var shareOrder: String?= null
    var drafts : RainbowForecast.DraftsBean? = null
    var images : List<String>? = null

    var picCount: Int = 0
}
