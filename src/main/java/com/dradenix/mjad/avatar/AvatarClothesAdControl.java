/*
 * Reports show and click events for the clothes (suit body) ad of an avatar suit, using the data
 * set on the AbsAdDataControl base. Each recording reads the ad info and, if it is present, logs
 * one new-ad event through EventManager with the ad id, the matching statistics URL for the
 * monitor receiver, and the ad params. Nothing is recorded while the info is null.
 */
package com.dradenix.mjad.avatar;

import android.content.Context;
import android.view.View;

import com.dradenix.mjad.avatar.data.AvatarClothes;
import com.dradenix.mjad.base.AbsAdDataControl;
import com.dradenix.statistics.EVENT_RECEIVER;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.statistics.EventParams;
import com.dradenix.tool.log.MJLogger;

public class AvatarClothesAdControl extends AbsAdDataControl<AvatarClothes> {
    private static final String TAG = "AvatarClothesAdControl";

    public AvatarClothesAdControl(Context context) {
        super(context);
    }

    @Override
    public void recordClick() {
        // With no ad info set, the click is silently dropped.
        AvatarClothes info = getAdInfo();
        if (info != null) {
            try {
                // The click event carries the id as a string, the click statistics URL and the
                // click params.
                EventManager.getInstance().logEventWithParamObject(
                        EVENT_TAG.NEW_AD_WEATHER_AVATAR_SUIT_BODY_CLICK,
                        String.valueOf(info.id),
                        new EventParams().setParams(EVENT_RECEIVER.AD_MONITOR, info.clickStaticsUrl)
                                .setNewAdParams(info.adClickParams));
            } catch (ClassCastException e) {
                // A ClassCastException from the event call is only logged, so a click never fails
                // because of reporting.
                MJLogger.e(TAG, e);
            }
        }
    }

    @Override
    public void setClick(View view) {
        super.setClick(view);
    }

    @Override
    public void recordShow() {
        AvatarClothes info = getAdInfo();
        if (info != null) {
            // The show path has no ClassCastException guard, unlike recordClick.
            EventManager.getInstance().logEventWithParamObject(
                    EVENT_TAG.NEW_AD_WEATHER_AVATAR_SUIT_BODY_SHOW,
                    String.valueOf(info.id),
                    new EventParams().setParams(EVENT_RECEIVER.AD_MONITOR, info.showStaticsUrl)
                            .setNewAdParams(info.adShowParams));
        }
    }
}
