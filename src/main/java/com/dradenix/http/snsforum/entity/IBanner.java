/*
 * Contract a banner view reads: image and jump targets, labels, ad, H5 and promotion flags, size
 * and participation count.
 */
package com.dradenix.http.snsforum.entity;

import java.io.Serializable;

public interface IBanner extends Serializable {
    String getImageUrl();

    String getJumpUrl();

    String getTitle();

    String getTag();

    String getNativeParam();

    boolean isPromotion();

    boolean isAd();

    boolean isH5();

    int width();

    int height();

    int getParticipationNum();
}
