/*
 * Reports show and click events for the prop (floating icon) ad of an avatar suit, built on the
 * AdClickDataControl base. Both methods read the ad info and, when it is non-null, log one
 * EventManager event tagged for the suit prop. The event carries the ad id, the show or click
 * statistics URL and the matching params.
 */
package com.dradenix.mjad.avatar;

import android.content.Context;

import com.dradenix.mjad.avatar.data.AvatarProperty;
import com.dradenix.mjad.base.AdClickDataControl;
import com.dradenix.statistics.EVENT_RECEIVER;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.statistics.EventParams;
import com.dradenix.tool.log.MJLogger;

public class AvatarPropsAdControl extends AdClickDataControl<AvatarProperty> {
    private static final String TAG = "AvatarPropsAdControl";

    public AvatarPropsAdControl(Context context) {
        super(context);
    }

    @Override
    public void recordClick() {
        // The info must be set on the base control first, otherwise the click records nothing.
        AvatarProperty info = getAdInfo();
        if (info != null) {
            try {
                EventManager.getInstance().logEventWithParamObject(
                        EVENT_TAG.NEW_AD_WEATHER_AVATAR_SUIT_PROP_CLICK,
                        String.valueOf(info.id),
                        new EventParams().setParams(EVENT_RECEIVER.AD_MONITOR, info.clickStaticsUrl)
                                .setNewAdParams(info.adClickParams));
            } catch (ClassCastException e) {
                // A ClassCastException here is logged and swallowed, keeping the click path from
                // throwing.
                MJLogger.e(TAG, e);
            }
        }
    }
    @Override
        public void recordShow() {
        AvatarProperty info = getAdInfo();
        if (info != null) {
            // Unlike the click path, the show event is logged without a try block.
            EventManager.getInstance().logEventWithParamObject(
                    EVENT_TAG.NEW_AD_WEATHER_AVATAR_SUIT_PROP_SHOW,
                    String.valueOf(info.id),
                    new EventParams().setParams(EVENT_RECEIVER.AD_MONITOR, info.showStaticsUrl)
                            .setNewAdParams(info.adShowParams));
        }
    }
}
