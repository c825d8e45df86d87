/*
 * Native ad windows that stay abstract and pass the card's native info to whatever page a click
 * opens. Clicks go to adControl with the window itself, and the window offers the intent extras
 * through getParamsBundle and a transition image URL through getTransUrl. Both return null when
 * the card has no native info entries.
 */
package com.dradenix.mjweather.weather.window;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.dradenix.mjad.avatar.data.AvatarCard;
import com.dradenix.mjad.base.IResetIntentParams;
import com.dradenix.mjad.base.data.AdCardNativeInfo;
import com.dradenix.tool.log.MJLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Native-ad window: a click passes the avatarCard's native info list to the opened page through the
 * intent extras.
 */
public abstract class AdWindowNative extends AdWindow implements IResetIntentParams{
    public AdWindowNative(Context context, ViewGroup parentGroup, AvatarCard avatarCard) {
        super(context, parentGroup, avatarCard);
    }

    @Override
    public Bundle getParamsBundle() {
        // When this check fails, null is returned and no extras are supplied.
        if (avatarCard != null && avatarCard.adCardNativeInfoList != null && avatarCard.adCardNativeInfoList.size() > 0) {
            MJLogger.info("zdxnative", "  resetIntent  ");
            Bundle bundle = new Bundle(3);
            // The cast needs the list's runtime type to be an ArrayList, or it throws
            // ClassCastException. Bundle capacity 3 matches the three entries put here.
            bundle.putParcelableArrayList("ad_native_params", (ArrayList<? extends Parcelable>) avatarCard.adCardNativeInfoList);
            bundle.putBoolean("extra_data_prelollipop_animation", true);
            bundle.putLong("ad_id", avatarCard.id);
            return bundle;
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        // The window passes itself, so the click handling receives this window as its
        // IResetIntentParams.
        if (adControl != null) {
            adControl.setClick(v,this);
        }
    }

    @Override
    public String getTransUrl() {

        // Returns the image URL of the entry with the smallest index. The copy is sorted so the
        // avatarCard's own list keeps its order.
        if (avatarCard != null && avatarCard.adCardNativeInfoList != null && avatarCard.adCardNativeInfoList.size() > 0) {
            List<AdCardNativeInfo> nativeInfoList = new ArrayList<>();
            nativeInfoList.addAll(avatarCard.adCardNativeInfoList);
            int len = nativeInfoList.size();
            // The exchange sort compares each slot with every later one and swaps on a strictly
            // greater index. For indexes [3,1,2]: i=0 swaps to [1,3,2]; i=1 swaps to [1,2,3].
            // Because ties are never swapped, slot 0 ends up with the first entry that has the
            // minimum index.
            for (int i = 0; i <= len - 1; i++) {
                for (int j = i + 1; j < len; j++) {
                    if (nativeInfoList.get(i).index > nativeInfoList.get(j).index) {
                        AdCardNativeInfo index = nativeInfoList.get(i);
                        nativeInfoList.set(i, nativeInfoList.get(j));
                        nativeInfoList.set(j, index);
                    }
                }
            }
            // Only the smallest-index entry is checked. If it has no info or an empty imageUrl,
            // null is returned even when other entries have images.
            if (nativeInfoList.get(0).info != null && !TextUtils.isEmpty(nativeInfoList.get(0).info.imageUrl)) {
                return nativeInfoList.get(0).info.imageUrl;
            }
        }
        return null;
    }
}
