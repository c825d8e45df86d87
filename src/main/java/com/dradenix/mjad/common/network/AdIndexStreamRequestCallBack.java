package com.dradenix.mjad.common.network;

/**
 * Callback of the ads placed in an index page's article list.
 */
public abstract class AdIndexStreamRequestCallBack extends AdCommonRequestCallBack {
}
