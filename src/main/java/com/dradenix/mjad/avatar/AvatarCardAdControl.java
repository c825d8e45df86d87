/*
 * Reports show and click events for an avatar card ad, choosing the reporting path by the card's
 * position. For the three dress-assistant card positions it defers to the inherited recording in
 * AdClickDataControl. For the suit-clothes card position it logs a new-ad event through
 * EventManager, passing the card id, a monitor URL and the ad params. A null card, a null position
 * or any other position records nothing.
 */
package com.dradenix.mjad.avatar;

import android.content.Context;

import com.dradenix.mjad.avatar.data.AvatarCard;
import com.dradenix.mjad.base.AdClickDataControl;
import com.dradenix.mjad.enumdata.MojiAdPosition;
import com.dradenix.statistics.EVENT_RECEIVER;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.statistics.EventParams;
import com.dradenix.tool.log.MJLogger;

public class AvatarCardAdControl extends AdClickDataControl<AvatarCard> {
    private static final String TAG = "AvatarCardAdControl";

    public AvatarCardAdControl(Context context) {
        super(context);
    }

    @Override
    public void recordClick() {
        // The card comes from the base control, so it must be set there before a click is
        // recorded.
        AvatarCard info = getAdInfo();
        if (info != null && info.position != null) {
            if (info.position.equals(MojiAdPosition.POS_DRESS_ASSISTANT_CARD_ONE)
                    || info.position.equals(MojiAdPosition.POS_DRESS_ASSISTANT_CARD_TWO)
                    || info.position.equals(MojiAdPosition.POS_DRESS_ASSISTANT_CARD_THREE)) {
                super.recordClick();
            } else if (info.position.equals(MojiAdPosition.POS_AVATAR_SUIT_CLOTHES_CARD)) {
                //新数据上报点击事件
                try {
                    // Only the suit-clothes card reaches here: it sends the click event tagged
                    // with the card id as a string, the click statistics URL for the monitor
                    // receiver, and the click params.
                    EventManager.getInstance().logEventWithParamObject(
                            EVENT_TAG.NEW_AD_WEATHER_AVATAR_SUIT_CARD1_CLICK,
                            String.valueOf(info.id),
                            new EventParams().setParams(EVENT_RECEIVER.AD_MONITOR, info.clickStaticsUrl)
                                    .setNewAdParams(info.adClickParams));
                } catch (ClassCastException e) {
                    // A ClassCastException raised while building or logging the event is logged
                    // here and not passed on to the caller.
                    MJLogger.e(TAG, e);
                }
            }
        }
    }

    @Override
    public void recordShow() {
        AvatarCard info = getAdInfo();
            // A null position would make the equals chain below throw, so it is checked first.
            if (info != null && info.position != null) {
                if (info.position.equals(MojiAdPosition.POS_DRESS_ASSISTANT_CARD_ONE)
                        || info.position.equals(MojiAdPosition.POS_DRESS_ASSISTANT_CARD_TWO)
                        || info.position.equals(MojiAdPosition.POS_DRESS_ASSISTANT_CARD_THREE)) {
                    super.recordShow();
                } else if (info.position.equals(MojiAdPosition.POS_AVATAR_SUIT_CLOTHES_CARD)) {
                    // The show event mirrors the click one but uses the show URL and params, and
                    // it has no try block, so any exception from the event call reaches the
                    // caller.
                    EventManager.getInstance().logEventWithParamObject(
                            EVENT_TAG.NEW_AD_WEATHER_AVATAR_SUIT_CARD1_SHOW,
                            String.valueOf(info.id),
                            new EventParams().setParams(EVENT_RECEIVER.AD_MONITOR, info.showStaticsUrl)
                                    .setNewAdParams(info.adShowParams));
                }
            }
        }
}
