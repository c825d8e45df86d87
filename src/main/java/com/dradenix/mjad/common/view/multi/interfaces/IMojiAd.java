package com.dradenix.mjad.common.view.multi.interfaces;

import com.dradenix.mjad.common.data.AdCommon;

/**
 * 广告曝光控制接口类
 */

public interface IMojiAd extends IMojiAdAbs<AdCommon> {

}
