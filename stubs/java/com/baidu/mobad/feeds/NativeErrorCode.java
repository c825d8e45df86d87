/* Stand-in for the Baidu ads SDK, which no registry serves: only the members the app calls; every request reports no fill. */
package com.baidu.mobad.feeds;

public enum NativeErrorCode {
    LOAD_AD_FAILED
}
