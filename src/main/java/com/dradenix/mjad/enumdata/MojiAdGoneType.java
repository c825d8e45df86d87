/*
 * These values reach AdViewShownListener.onAdViewGone and the gone hooks in
 * AbsCommonViewVisibleListenerImpl.
 */
package com.dradenix.mjad.enumdata;

/**
 * Why an ad view went away: the ad was absent or invalid, the user closed it, or its material
 * could not be loaded for lack of network.
 */
public enum MojiAdGoneType {
    GONE_WITH_NORMAL,
    GONE_WITH_CLICK_CLOSE,
    GONE_WITH_NET_ERROR
}
