/*
 * Callback for the start, success and failure of loading brand resources.
 */
package com.dradenix.mjad.tab;

public interface BrandResLoadListener {
    void onLoadStart();
    void onLoadSuccess();
    void onLoadFailed();
}
