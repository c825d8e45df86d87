package com.dradenix.webview.util;

import com.dradenix.webview.event.LoadJsBack;

/**
 * @see WebShare#setJsCallback(LoadJsBack)
 */
class WebShare$2 implements LoadJsBack{
    LoadJsBack callback;
    WebShare share;

    /**
     * Same as the wrapper in WebShare.setJsCallback, except that the fourth argument reads the
     * element 'img_url' rather than 'app_img_url'.
     */
    @Override
    public void onJsLoaded() {
        if (share.jsInterface.isOk) {
            // Clearing isOk limits the setShareContent read to one time; later calls go straight
            // to callback.
            share.jsInterface.isOk = false;
            share.jsInterface.back = callback;
            share.webView.post(new Runnable() {
                @Override
                public void run() {
                    share.webView.loadUrl("javascript:window.jsObj.setShareContent(document.getElementById('app_title').innerHTML,"
                            + "document.getElementById('app_desc').innerHTML,"
                            + "document.getElementById('app_link').innerHTML,"
                            + "document.getElementById('img_url').src,"
                            + "document.getElementById('app_big_img_url').src)");
                }
            });
        } else {
            callback.onJsLoaded();
        }
    }

}
