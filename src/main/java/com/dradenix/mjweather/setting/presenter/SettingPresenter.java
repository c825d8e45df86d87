package com.dradenix.mjweather.setting.presenter;

import com.dradenix.mjweather.setting.view.SettingView;
import com.dradenix.mvpframe.BasePresenter;

/**
 * Base for setting presenters; the view type must be a SettingView.
 */
public abstract class SettingPresenter<A, V extends SettingView> extends BasePresenter<A, V> {

    public SettingPresenter(V view) {
        super(view);
    }

    // called when the page is left; each presenter stores and applies what it changed
    public void applyChangedSettings() {
    }

}
