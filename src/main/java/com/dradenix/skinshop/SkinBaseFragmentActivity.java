/*
 * Base activity that applies the configured language when it differs from the current one, then
 * drives setup through a fixed series of hooks. Subclasses set their layout in setContentLayout,
 * because the title bar and views are looked up in later steps.
 */
package com.dradenix.skinshop;

import android.os.Bundle;

import com.dradenix.appwidget.core.SkinLanguageUtil;
import com.dradenix.base.MJActivity;
import com.dradenix.preferences.units.ELanguage;
import com.dradenix.preferences.units.SettingCenter;
import com.dradenix.titlebar.MJTitleBar;

public abstract class SkinBaseFragmentActivity extends MJActivity {
    protected MJTitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置语言
        ELanguage language = SettingCenter.getInstance().getLanguage();
        if (!SkinLanguageUtil.isLanguageMatch(language)) {
            SkinLanguageUtil.applyLocale(null,
                    language.getLocale());
        }

        // Hooks run in this order: layout, pre-init, title bar, views, listeners, data;
        // findTitleBar works only after setContentLayout.
        setContentLayout();
        onBeforeInit();
        setupTitleBar();
        initView();
        bindListeners();
        initData();
    }

    protected abstract void initData();

    protected abstract void initView();

    protected abstract void bindListeners();

    protected void onBeforeInit() {
    }

    protected void setupTitleBar() {
    }

    protected abstract void setContentLayout();

    /**
     * Finds the title bar by a fixed id, so the layout set in setContentLayout must contain that
     * view.
     */
    protected void findTitleBar() {
            titleBar = (MJTitleBar) findViewById(R.id.feed_back_title_bar);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
