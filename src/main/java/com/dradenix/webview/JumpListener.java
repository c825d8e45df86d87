/*
 * A click listener that passes a window data item's link type, subtype and parameter to
 * EventJumpTool.dispatchEvent. It calls the overridable onFallbackClick instead when there is no
 * data or the link type is 0.
 */
package com.dradenix.webview;

import android.view.View;

import com.dradenix.http.show.IWindowData;

/**
 * 点击事件，用于处理有一些需要点击的item
 */
public class JumpListener implements View.OnClickListener {
    protected IWindowData windowData;

    public JumpListener(IWindowData windowData) {
        this.windowData = windowData;
    }

    @Override
    public void onClick(View view) {
        if (windowData != null && windowData.getLinkType() != 0) {
            // 响应业务事件;
            EventJumpTool.dispatchEvent(windowData.getLinkType(), windowData.getLinkSubType(), windowData.getLinkParam());
        } else {
            // 无响应
            onFallbackClick(view);
        }
    }

    //如果点击事件不包含，业务内部继承后，重写以下方法
    public void onFallbackClick(View view) {

    }
}
