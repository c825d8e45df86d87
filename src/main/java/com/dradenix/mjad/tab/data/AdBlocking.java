/*
 * Serializable model of one blocking ad. It carries the image descriptors, the display and logo
 * options, and three controls for pop-up, icon and tab events. Loaded drawables are kept in
 * transient fields, so they are lost on serialization and must be loaded again. Validity checks
 * test URLs, while isDrawableReady tests what is already loaded.
 */
package com.dradenix.mjad.tab.data;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.dradenix.mjad.base.data.AdBlockingFrequencyInfo;
import com.dradenix.mjad.base.data.AdIconInfo;
import com.dradenix.mjad.base.data.AdImageInfo;
import com.dradenix.mjad.base.data.WeChatMiniProgram;
import com.dradenix.mjad.common.data.AdCommon;
import com.dradenix.mjad.enumdata.MojiAdPosition;
import com.dradenix.mjad.enumdata.MojiAdPositionStat;
import com.dradenix.mjad.enumdata.MojiAdShowType;
import com.dradenix.mjad.gdt.data.DownloadMonitors;
import com.dradenix.mjad.tab.control.BlockingControl;
import com.dradenix.mjad.tab.control.BlockingIconControl;
import com.dradenix.mjad.tab.control.BlockingTabControl;
import com.dradenix.tool.DeviceTool;

import java.io.Serializable;

public class AdBlocking implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Computed once when the class loads, from the display width at that moment.
     */
    public static final int BLOCKING_WIDTH = DeviceTool.getDisplayWidth() - DeviceTool.dpToPx(100.0F);
    /**
     * Fixed height-to-width ratio of about 1.33. For example, a width of 780 gives (int) 1035.27 =
     * 1035.
     */
    public static final int BLOCKING_HEIGHT = (int) (BLOCKING_WIDTH * 1.3272728f);

    public MojiAdPositionStat adPositionStat;
    /**
     * Defaults to 3 until parsed data overwrites it.
     */
    public long adId = 3;
    public String positionName;
    public String title;
    public String adUtilDescription;
    public MojiAdShowType showType;
    public MojiAdPosition position;
    public int tabType;
    public AdImageInfo selectImageInfo;
    public AdImageInfo unselectImageInfo;
    public AdImageInfo blockingImageInfo;
    public AdIconInfo iconInfo;
    public String iconTitle;
    public boolean isShowAdSign;
    //自营广告标识样式
    public int logoStyle;

    public BlockingControl mBlockingControl;
    public BlockingIconControl mBlockingIconControl;
    public BlockingTabControl mBlockingTabControl;

    public AdImageInfo animation;
    public AdImageInfo closeButton;
    public int close_button_position;

    /**
     * These transient fields are skipped by Java serialization, so after deserializing, the
     * drawables are null and tabIconShow is false.
     */
    public transient boolean tabIconShow = false;
    public transient Drawable blocking;//弹窗图
    public transient Drawable icon;//icon图
    public transient Drawable close;//关闭图


    public AdBlockingFrequencyInfo adBlockingFrequencyInfo;

    public boolean is_popup;

    public transient Drawable closeAnimation;

    public AdCommon adCommon;

    public int addCoordinate = 0;

    public AdImageInfo logo;

    public int isShowLogo;//0不显示,1显示
    public DownloadMonitors downloadMonitors;

    public WeChatMiniProgram weChatMiniProgram;

    /**
     * Needs a descriptor with a non-empty URL; a null descriptor and an empty URL both count as
     * invalid.
     */
    public boolean isBlockingValid() {
        return blockingImageInfo != null && !TextUtils.isEmpty(blockingImageInfo.imageUrl);
    }

    public boolean isIconValid() {
        return iconInfo != null && !TextUtils.isEmpty(iconInfo.iconUrl);
    }

    /**
     * Valid only when both the selected and unselected tab images have non-empty URLs.
     */
    public boolean isTabIconValid() {
        return selectImageInfo != null && !TextUtils.isEmpty(selectImageInfo.imageUrl)
                && unselectImageInfo != null && !TextUtils.isEmpty(unselectImageInfo.imageUrl);
    }

    /**
     * Checks only the pop-up and icon drawables; close is optional because BlockingViewCreater
     * falls back to a bundled icon.
     */
    public boolean isDrawableReady() {
        return blocking != null && icon != null;
    }

    /**
     * Any exception while the string is being built leaves result at its initial empty value, and
     * that empty value is returned.
     */
    @Override
    public String toString() {
        String result = "";
        try {
            result = "AdBlocking{" +
                    "adPositionStat=" + adPositionStat +
                    ", adId=" + adId +
                    ", positionName='" + positionName + '\'' +
                    ", title='" + title + '\'' +
                    ", adUtilDescription='" + adUtilDescription + '\'' +
                    ", showType=" + showType +
                    ", position=" + position +
                    ", tabType=" + tabType +
                    ", selectImageInfo=" + selectImageInfo +
                    ", unselectImageInfo=" + unselectImageInfo +
                    ", blockingImageInfo=" + blockingImageInfo +
                    ", iconInfo=" + iconInfo +
                    ", iconTitle='" + iconTitle + '\'' +
                    ", isShowAdSign=" + isShowAdSign +
                    ", logoStyle=" + logoStyle +
                    ", mBlockingControl=" + mBlockingControl +
                    ", mBlockingIconControl=" + mBlockingIconControl +
                    ", mBlockingTabControl=" + mBlockingTabControl +
                    ", animation=" + animation +
                    ", closeButton=" + closeButton +
                    ", close_button_position=" + close_button_position +
                    ", tabIconShow=" + tabIconShow +
                    ", blocking=" + blocking +
                    ", icon=" + icon +
                    ", close=" + close +
                    ", total_frequency=" + adBlockingFrequencyInfo.getTotalFrequency() +
                    ", brand_frequency=" + adBlockingFrequencyInfo.getBrandFrequency() +
                    ", api_frequency=" + adBlockingFrequencyInfo.getApiFrequency() +
                    ", sdk_frequency=" + adBlockingFrequencyInfo.getSdkFrequency() +
                    ", is_popup=" + is_popup +
                    ", adCommon=" + (adCommon != null ? adCommon.toString() : "") +
                    ", downloadMonitors" + (downloadMonitors != null ? downloadMonitors.toString() : "") +
                    ", weChatMiniProgram" + (weChatMiniProgram != null ? weChatMiniProgram.toString() : "") +
                    '}';
        } catch (Exception e) {
        }
        return result;
    }
}
