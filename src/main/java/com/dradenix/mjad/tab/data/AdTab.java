/*
 * Tab ad record holding images for the home, live and my tabs in both states, plus bottom and top
 * images. Each of the three checks tests a separate group, so the bottom and top images can be
 * valid or invalid on their own.
 */
package com.dradenix.mjad.tab.data;

import android.text.TextUtils;

import com.dradenix.mjad.base.data.AdImageInfo;
import com.dradenix.mjad.base.data.MojiRecordData;
import com.dradenix.mjad.enumdata.MojiAdPositionStat;

public class AdTab extends MojiRecordData {
    public AdImageInfo tabHome;
    public AdImageInfo tabHomeSelect;
    public AdImageInfo tabLive;
    public AdImageInfo tabLiveSelect;
    public AdImageInfo tabBottom;
    public AdImageInfo tabTop;
    public MojiAdPositionStat adPositionStat;

    public AdImageInfo tabMy;
    public AdImageInfo tabMySelect;

    /**
     * All six home, live and my images need non-empty URLs; one missing image makes the whole set
     * invalid.
     */
    public boolean isTabIconValid() {
        return tabHome != null && !TextUtils.isEmpty(tabHome.imageUrl)
                && tabHomeSelect != null && !TextUtils.isEmpty(tabHomeSelect.imageUrl)
                && tabLive != null && !TextUtils.isEmpty(tabLive.imageUrl)
                && tabLiveSelect != null && !TextUtils.isEmpty(tabLiveSelect.imageUrl)
                && tabMy != null && !TextUtils.isEmpty(tabMy.imageUrl)
                && tabMySelect != null && !TextUtils.isEmpty(tabMySelect.imageUrl);
    }

    public boolean isTabBottomValid() {
        return tabBottom != null && !TextUtils.isEmpty(tabBottom.imageUrl);
    }

    public boolean isTabTopValid() {
        return tabTop != null && !TextUtils.isEmpty(tabTop.imageUrl);
    }

}
