/*
 * The contract a popup window offers its host: hiding, showing with state, attachment check, show
 * type, duration, root view and stopping.
 */
package com.dradenix.mjweather.weather.window;

import android.view.View;

public interface IWindow {
    public static enum SHOW_TYPE {
        AUTO, MANUAL
    }

    /**
     * 隐藏
     */
    public void hide();

    /**
     * 带状态显示
     */
    public void showWithState(boolean isTimeOut, boolean isCardCancel);

    /**
     * 是否已经添加到parent
     */
    public boolean isAttached();

    /**
     * 获取显示类型
     */
    public SHOW_TYPE getShowType();

    /**
     * 获取显示的时长
     */
    public long getShowTime();

    public View getView();

    public void stop();
}
