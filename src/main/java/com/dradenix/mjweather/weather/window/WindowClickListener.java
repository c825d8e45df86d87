/*
 * Handles a click on a window. When the window data carries a nonzero link type, the click goes to
 * EventJumpTool with the data's link type, subtype and parameter; otherwise handleClick runs,
 * which does nothing here and which subclasses can override.
 */
package com.dradenix.mjweather.weather.window;

import android.view.View;

import com.dradenix.http.show.IWindowData;
import com.dradenix.webview.EventJumpTool;

public class WindowClickListener implements View.OnClickListener {

    protected IWindowData windowData;

    public WindowClickListener(IWindowData windowData) {
        this.windowData = windowData;
    }

    @Override
    public void onClick(View v) {
        if (windowData != null && windowData.getLinkType() != 0) {
            EventJumpTool.dispatchEvent(windowData.getLinkType(), windowData.getLinkSubType(), windowData.getLinkParam());
        } else {
            handleClick(v);
        }
    }

    public void handleClick(View v) {

    }
}
