/*
 * Builds and sends the ad request for the tab positions through AdSocketManager. It fills the
 * inherited builder with the stored blocking frequency counts, the tab ad type, and three
 * positions.
 */
package com.dradenix.mjad.tab.network;

import android.content.Context;

import com.dradenix.launchserver.AdCommonInterface;
import com.dradenix.mjad.base.data.AdBlockingFrequencyInfo;
import com.dradenix.mjad.base.network.AdRequest;
import com.dradenix.mjad.base.network.socket.AdSocketManager;
import com.dradenix.mjad.preferences.MojiAdPreference;
import com.dradenix.tool.log.MJLogger;

public class AdTabRequest extends AdRequest<AdTabRequestCallback> {
    public AdTabRequest(Context context) {
        super(context);

    }

    /**
     * Sets the callback's context from this request before handing the callback to request().
     */
    public void requestWithContext(AdTabRequestCallback callback) {
        callback.setContext(context);
        super.request(callback);
    }

    @Override
    protected void performRequest(AdTabRequestCallback callback) {
        AdBlockingFrequencyInfo blockingFrequencyInfo = new MojiAdPreference().getBlockingFrequencyInfo();
        // Frequency counts are sent only when a stored value exists; otherwise the request goes
        // out without them.
        if (blockingFrequencyInfo != null) {
            MJLogger.logDebug("AdTabLoad", "adTabRequest Params=" + blockingFrequencyInfo.toString());
            AdCommonInterface.BlockingFrequency.Builder build = AdCommonInterface.BlockingFrequency.newBuilder();
            build.setTotalFrequency(blockingFrequencyInfo.getTotalFrequency());
            build.setBrandFrequency(blockingFrequencyInfo.getBrandFrequency());
            build.setApiFrequency(blockingFrequencyInfo.getApiFrequency());
            build.setSdkFrequency(blockingFrequencyInfo.getSdkFrequency());
            builder.setBlockingFrequency(build);
        }
        builder.setType(AdCommonInterface.AdType.TAB_TYPE);
        builder.addPosition(AdCommonInterface.AdPosition.POS_TAB_PAGE);

        //插屏广告位
        builder.addPosition(AdCommonInterface.AdPosition.POS_BLOCKING_TAB_MY_PAGE);
        // Both blocking positions are requested together with the tab page in the same request.
        builder.addPosition(AdCommonInterface.AdPosition.POS_BLOCKING_TAB_TIME_PAGE);
        AdSocketManager.getInstance().requestAdDefault(builder, callback);
    }


}
