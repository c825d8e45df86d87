/*
 * Contract for main-page data: it validates a home response, reads the stored location and starts
 * the home request, whose result arrives through the callback.
 */
package com.dradenix.sakura.main.data;

import android.content.Context;

import androidx.annotation.Nullable;

import com.dradenix.http.sakura.entity.SakuraHomeInfo;
import com.dradenix.location.entity.MJLocation;
import com.dradenix.requestcore.MJBaseHttpCallback;

public interface MainDataSource {

    /**
     * The tab passed to requestHomeInfo; MainDataRepository sends code 0 for CHINA and 1 for
     * JAPAN.
     */
    enum SAKURA_TAB_TYPE {CHINA, JAPAN}

    /**
     * 检测Home信息是否有效
     */
    boolean isValidHomeInfo(SakuraHomeInfo homeInfo);

    /**
     * 获取历史定位信息
     */
    MJLocation getHistoryLocation(Context context);

    /**
     * 获取首页数据
     */
    void requestHomeInfo(@Nullable MJLocation mjLocation, SAKURA_TAB_TYPE tabType, MJBaseHttpCallback<SakuraHomeInfo> callback);
}
