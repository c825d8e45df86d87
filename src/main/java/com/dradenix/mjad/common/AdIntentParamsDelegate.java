/*
 * Builds the extras for opening a native-ad card page from the held AdCommon. getParamsBundle
 * packs the card list, an animation flag, the position value and the ad id into a Bundle, and
 * getTransUrl gives the image URL of the lowest-index card. Both return null when there is no ad
 * or its card list is empty, and getTransView hands back the stored view.
 */
package com.dradenix.mjad.common;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dradenix.mjad.base.IResetIntentParams;
import com.dradenix.mjad.base.data.AdCardNativeInfo;
import com.dradenix.mjad.common.data.AdCommon;
import com.dradenix.mjad.enumdata.MojiAdPosition;

import java.util.ArrayList;
import java.util.List;

public class AdIntentParamsDelegate implements IResetIntentParams {
    private AdCommon adCommon;
    private View transView;

    @Override
    public Bundle getParamsBundle() {
        if (adCommon != null && adCommon.adCardNativeInfoList != null && adCommon.adCardNativeInfoList.size() > 0) {
            Bundle bundle = new Bundle(5);
            // The raw ArrayList cast needs the card list to be an ArrayList at run time; any other
            // List type throws ClassCastException here.
            bundle.putParcelableArrayList("ad_native_params", (ArrayList) adCommon.adCardNativeInfoList);
            if (adCommon != null) {
                // Only the weather top icon and color egg positions store false for the flag;
                // every other position stores true.
                if (adCommon.position == MojiAdPosition.POS_WEATHER_TOP_ICON || adCommon.position == MojiAdPosition.POS_WEATHER_INDEX_COLOR_EGG) {
                    bundle.putBoolean("extra_data_prelollipop_animation", false);
                } else {
                    bundle.putBoolean("extra_data_prelollipop_animation", true);
                }
            } else {
                bundle.putBoolean("extra_data_prelollipop_animation", true);
            }
            bundle.putInt("ad_mojiadposition", adCommon.position.value);
            bundle.putLong("ad_id", adCommon.id);
            return bundle;
        }
        return null;
    }

    @Override
    public String getTransUrl() {
        if (adCommon == null || adCommon == null || adCommon.adCardNativeInfoList == null || adCommon.adCardNativeInfoList.size() <= 0) {
            return null;
        }
        // Sorting a copy leaves the order of adCommon's own list untouched.
        List<AdCardNativeInfo> tempList = new ArrayList<>();
        tempList.addAll(adCommon.adCardNativeInfoList);
        int length = tempList.size();
        // Exchange sort by ascending index: indices [3,1,2] become [1,3,2] at i=0, then [1,2,3] at
        // i=1, so element 0 holds the smallest index.
        for (int i = 0; i <= length - 1; i++) {
            for (int j = i + 1; j < length; j++) {
                if (tempList.get(i).index > tempList.get(j).index) {
                    AdCardNativeInfo temp = tempList.get(i);
                    tempList.set(i, tempList.get(j));
                    tempList.set(j, temp);
                }
            }
        }
        // Only the first card is checked; a null info or an empty imageUrl there gives null even
        // when later cards have images.
        if (tempList.get(0).info != null && !TextUtils.isEmpty(tempList.get(0).info.imageUrl)) {
            return tempList.get(0).info.imageUrl;
        }
        return null;
    }

    @Override
    public View getTransView() {
        return transView;
    }
}
