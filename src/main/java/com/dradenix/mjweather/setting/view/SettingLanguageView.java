/*
 * Setting view contract that exposes its ListView and a hook to show a title.
 */
package com.dradenix.mjweather.setting.view;

import android.widget.ListView;

public interface SettingLanguageView extends SettingView{
    ListView getListView();

    void showTitle();
}
