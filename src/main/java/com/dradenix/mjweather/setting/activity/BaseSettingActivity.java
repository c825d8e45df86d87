/*
 * Base for settings screens that use a SettingPresenter. After the MVP parent's onCreate runs, it
 * inflates the layout that each subclass returns from getLayoutId, so a subclass must supply a
 * valid layout resource and can find its views only after super.onCreate returns.
 */
package com.dradenix.mjweather.setting.activity;

import android.os.Bundle;

import com.dradenix.mjweather.me.activity.MJMVPActivity;
import com.dradenix.mjweather.setting.presenter.SettingPresenter;

public abstract class BaseSettingActivity<P extends SettingPresenter> extends MJMVPActivity<P> {

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());


    }
    protected abstract int getLayoutId(); }
