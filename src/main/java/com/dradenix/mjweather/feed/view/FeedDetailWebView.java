/*
 * WebView that reports where it is scrolled and whether its content is taller than itself, and can
 * jump to its top or bottom by scrolling its first child. Content height is getContentHeight times
 * getScale, compared with the view height plus a slack of one screen-density value.
 */
package com.dradenix.mjweather.feed.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;

public class FeedDetailWebView extends WebView {
    public final static int STATUS_TOP = 0;
    public final static int STATUS_MIDDLE = 1;
    public final static int STATUS_BOTTOM = 2;
    
    public final static int TYPE_SHORT = 3;
    public final static int TYPE_HIGH = 4;
    private void init() {
    }

    /**
     * Public flag that FeedDetailRecyclerView reads to decide whether to call stopLoading.
     */
    public boolean isLoading;

    public FeedDetailWebView(Context context, AttributeSet attrs) {
        super(context.getApplicationContext(), attrs);
        init();
    }

    public FeedDetailWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context.getApplicationContext(), attrs, defStyle);
        init();
    }

    public int getStatus() {
        final int viewHeight = getHeight();
        final float contentHeight = getContentHeight() * getScale();
        final int y = getWebScrollY();
        // Example: scaled content 3000 px, view 1000 px and density 3 put the bottom at y >= 1997.
        // So y 0 is top, y 500 is middle and y 1997 is bottom.
        if (y == 0) {
            return STATUS_TOP;
        } else if (y < contentHeight - viewHeight - DeviceTool.getScreenDensity()) {
            return STATUS_MIDDLE;
        } else {
            return STATUS_BOTTOM;
        }
    }

    public void scrollToBottom() {
        if (getChildCount() > 0) {
            final int scrollY = getWebScrollY();
            final float contentHeight = getContentHeight() * getScale();

            // Scrolls the first child by content height minus the current scroll, for example 3000
            // - 500 = 2500 px.
            getChildAt(0).scrollBy(0, (int) (contentHeight - scrollY));
        }
    }
    public void scrollToTop(){
        final int scrollY = getWebScrollY();
        // Does nothing when already at the top or when there is no child.
        if(getChildCount()>0 && scrollY>0){
            getChildAt(0).scrollTo(0,0);
        }
    }

    /**
     * 是短页面
     * @return 4 长页面  3 短页面
     */
    public int getType(){
        final float contentHeight = getContentHeight() * getScale();
        final int viewHeight = getHeight();
        // Content up to the view height plus density counts as short. For example, a 1000 px view
        // with density 3 treats 1003 px of content as short.
        if (contentHeight <= viewHeight + DeviceTool.getScreenDensity()) {
            return TYPE_SHORT;
        } else {
            return TYPE_HIGH;
        }
    }

    public int getWebScrollY() {
        int y = 0;
        try {
            // Any exception from getScrollY is logged and read as 0, which getStatus then reports
            // as top.
            y = super.getScrollY();
        } catch (Exception e) {
            MJLogger.log("hgd", "---" + e);
        }
        return y;
    }
}
