/*
 * Web view that reports whether its content is scrolled to the top, the middle or the bottom;
 * CreditRecyclerView uses this to route touches.
 */
package com.dradenix.credit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;

public class CreditWebView extends WebView {
    public CreditWebView(Context context) {
        super(context);
        init();
    }

    public CreditWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CreditWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {

    }

    public int getWebScrollY() {
        int webScrollY = 0;
        try {
            // Any exception is logged and treated as scroll position 0, which getStatus then
            // reports as the top.
            webScrollY = super.getScrollY();
        } catch (Exception e) {
            MJLogger.logError("hgd","---" + e);
        }
        return webScrollY;
    }

    /**
     * 获取状态 0：位于顶部 1：位于中间 其他：位于底部
     */
    public int getStatus() {
        int webViewHeight = getHeight();
        float webViewContentHeight = getContentHeight() * getScale();// webview内容的高度
        int webScrollY = getWebScrollY();
        if (webScrollY == 0) {
            return 0;
        } else if (webScrollY >= (webViewContentHeight - webViewHeight - DeviceTool.getScreenDensity())) {
            return 2;
        } else {
            return 1;
        }
    }

}
