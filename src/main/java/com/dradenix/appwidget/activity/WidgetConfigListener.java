/*
 * Callback reporting a configuration change that says whether time should be shown.
 */
package com.dradenix.appwidget.activity;

public interface WidgetConfigListener
{
    void onConfigChanged(boolean showTime);
}
