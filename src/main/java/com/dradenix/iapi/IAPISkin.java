/*
 * An IAPI that also accepts a URL to start a push download from.
 */
package com.dradenix.iapi;

import com.dradenix.api.IAPI;

public interface IAPISkin extends IAPI {
    void doPushDownload(String url);
}
