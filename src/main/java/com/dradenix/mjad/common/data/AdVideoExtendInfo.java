/*
 * The constructor reads the video info once into public fields.
 */
package com.dradenix.mjad.common.data;

import com.dradenix.launchserver.AdCommonInterface;
import com.dradenix.mjad.base.data.AdImageInfo;

import java.io.Serializable;

/**
 * What a video ad shows around the video: whether it repeats, and the last frame's icon, text,
 * link text and click target.
 */
public class AdVideoExtendInfo implements Serializable {
    public boolean isRepeat;
    public String lastFrameClickUrl;
    public AdImageInfo lastFrameIcon;
    public String lastFrameText;
    public String linkContent;
    public int property_type;

    /**
     * A null videoInfo leaves every field at its default (false or null) except property_type,
     * which is always the given value.
     */
    public AdVideoExtendInfo(AdCommonInterface.VideoInfo videoInfo, int property_type) {
        this.property_type = property_type;
        if (videoInfo != null) {
            isRepeat = videoInfo.getIsRepeat();
            lastFrameClickUrl = videoInfo.getLastFrameClickUrl();
            lastFrameText = videoInfo.getLastFrameText();
            linkContent = videoInfo.getLinkContent();
            // Without an icon in the info, lastFrameIcon stays null, so readers must check it
            // before use.
            if (videoInfo.hasLastFrameIcon()) {
                AdCommonInterface.ImageInfo icon = videoInfo.getLastFrameIcon();
                // The icon's id, url and size go into a new AdImageInfo rather than keeping the
                // VideoInfo's own image.
                lastFrameIcon = new AdImageInfo();
                lastFrameIcon.imageId = icon.getImageId();
                lastFrameIcon.imageUrl = icon.getImageUrl();
                lastFrameIcon.width = icon.getWidth();
                lastFrameIcon.height = icon.getHeight();
            }
        }
    }
}
