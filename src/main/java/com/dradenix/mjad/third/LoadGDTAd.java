/*
 * Routes a GDT ad request for one AdCommon to a loader chosen by style: adStyle 8 goes to
 * GDTMediaAdLoader, any other style to GDTCommonAdLoader, and a null data fails at once with
 * NODATA. The public constructor starts the load and passes false for isMaiDian.
 */
package com.dradenix.mjad.third;

import android.content.Context;

import com.dradenix.mjad.common.data.AdCommon;
import com.dradenix.mjad.common.network.ISDKRequestCallBack;
import com.dradenix.mjad.enumdata.ERROR_CODE;
import com.dradenix.mjad.third.gdt.GDTCommonAdLoader;
import com.dradenix.mjad.third.gdt.GDTMediaAdLoader;

public class LoadGDTAd {

    public LoadGDTAd(Context context, String appKey, boolean isImagePreLoad, AdCommon data, ISDKRequestCallBack callBack) {
        // isImagePreLoad is forwarded as the loaders' autoFillVideoSize argument.
        dispatchLoad(context, appKey, isImagePreLoad, data, false, callBack);
    }

    private void dispatchLoad(Context context, String appKey, boolean autoFillVideoSize, AdCommon data, boolean isMaiDian, ISDKRequestCallBack callBack) {
        if (data == null) {
            if (callBack != null) {
                callBack.onFailed(ERROR_CODE.NODATA, appKey);
            }
            return;
        }
        if (data.adStyle == 8) {
            new GDTMediaAdLoader(context, appKey, autoFillVideoSize, data, callBack).load();
        } else {
            new GDTCommonAdLoader(context, appKey, autoFillVideoSize, data, isMaiDian, callBack).load();
        }
    }
}
