/*
 * Runs a long fixed chain of empty hooks from onCreate, so a screen may override whichever names
 * it uses and each one runs at a known point.
 */
package com.dradenix.newliveview.base;

import android.os.Bundle;
import android.view.ViewGroup;

import com.dradenix.base.MJActivity;
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;

/**
 * Base of the live-view screens. onCreate runs the screen's hooks in this order: its variables,
 * its layout (whichever of the layout hooks it writes), its views, its listeners, then its data
 * (its data first when it sets its layout there).
 */
public abstract class BaseLiveViewActivity extends MJActivity {

    protected MJMultipleStatusLayout statusLayout;
    protected MJMultipleStatusLayout mStatusLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after the base activity's onCreate, before any layout exists.
        initVariables();
        onPrepare();
        initWindow();
        setContentLayout();
        // The saved state reaches only this hook.
        setupContent(savedInstanceState);
        initContentView();
        initLayout();
        setupLayout();
        // Intent data is parsed before initData in both orders.
        parseIntentData();
        // a screen that sets its content in initData reads its views in initView, after it
        boolean contentInData = ((ViewGroup) findViewById(android.R.id.content)).getChildCount() == 0;
        if (contentInData) {
            initData();
        }
        initView();
        initEvent();
        initListener();
        initListeners();
        bindListeners();
        setupListeners();
        if (!contentInData) {
            initData();
        }
    }

    protected void initVariables() {
    }

    protected void onPrepare() {
    }

    protected void initWindow() {
    }

    protected void setContentLayout() {
    }

    protected void setupContent(Bundle savedInstanceState) {
    }

    protected void initContentView() {
    }

    protected void initLayout() {
    }

    protected void setupLayout() {
    }

    protected void parseIntentData() {
    }

    protected void initView() {
    }

    protected void initEvent() {
    }

    protected void initListener() {
    }

    /**
     * Whether the screen shows a title bar of its own; a screen that draws its own search bar
     * answers false.
     */
    protected boolean isTitleBarVisible() {
        return true;
    }

    protected void initListeners() {
    }

    protected void bindListeners() {
    }

    protected void setupListeners() {
    }

    protected void initData() {
    }

    /**
     * Uses statusLayout when it is set and falls back to mStatusLayout; one of the two must be
     * assigned before this is called.
     */
    protected void showErrorView() {
        (statusLayout != null ? statusLayout : mStatusLayout).showError();
    }
}
