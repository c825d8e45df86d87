/* Stand-in for the Baidu ads SDK, which no registry serves: only the members the app calls; every request reports no fill. */
package com.baidu.mobad.feeds;

import android.content.Context;

import java.util.List;

public class BaiduNative {
    private final BaiduNativeNetworkListener listener;

    public BaiduNative(Context context, String placeId, BaiduNativeNetworkListener listener) {
        this.listener = listener;
    }

    /** No ad service here: the request ends with no fill. */
    public void makeRequest(RequestParameters parameters) {
        if (listener != null) {
            listener.onNativeFail(NativeErrorCode.LOAD_AD_FAILED);
        }
    }

    public interface BaiduNativeNetworkListener {
        void onNativeLoad(List<NativeResponse> ads);

        void onNativeFail(NativeErrorCode errorCode);
    }
}
