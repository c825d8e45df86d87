/*
 * Reuses the my-page ad view for the find-app slot, with a fixed fallback icon.
 */
package com.dradenix.mjad.common.view.creater.position;

import android.content.Context;
import android.view.View;

import com.dradenix.mjad.R;
import com.dradenix.mjad.common.data.AdCommon;

/**
 * 发现应用 广告
 */
public class AdFindAppViewCreater extends AdMyViewCreater {
    public AdFindAppViewCreater(Context context) {
        super(context);
    }

    @Override
    public View createView(AdCommon adCommon,String skinId) {
        // Set before delegating, so AdMyViewCreater.showAd finds it already chosen and skips its
        // random pick.
        defaultImageRes = R.drawable.find_app_icon;
        return super.createView(adCommon,skinId);
    }
}
