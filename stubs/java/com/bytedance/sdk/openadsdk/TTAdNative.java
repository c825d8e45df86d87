/* Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk) beyond the classes the app holds, which no registry serves: only the members the app calls; it never fills an ad. */
package com.bytedance.sdk.openadsdk;

import java.util.List;

public class TTAdNative {
    /** No ad service here: the load ends with no fill. */
    public void loadFeedAd(AdSlot slot, FeedAdListener listener) {
        if (listener != null) {
            listener.onError(20001, "no fill");
        }
    }

    public interface FeedAdListener {
        void onError(int code, String message);

        void onFeedAdLoad(List<TTFeedAd> ads);
    }
}
