package com.dradenix.mvpframe;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

/**
 * 设置页的 PreferenceFragment：加载 getPreferenceResId 的设置项，把 getTitleText 作为页面标题，
 * 然后依次回调 initView、initEvent，列表创建后回调 initListView
 */
public abstract class MJPreferenceFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int resId = getPreferenceResId();
        if (resId != 0) {
            addPreferencesFromResource(resId);
        }
        initPreferences();
        initPreferenceViews();
        initView();
        initEvent();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View list = view.findViewById(android.R.id.list);
        if (list instanceof ListView) {
            initListView((ListView) list);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String title = getTitleText();
        if (!TextUtils.isEmpty(title)) {
            getActivity().setTitle(title);
        }
    }

    // the settings pages name their xml under three names; each hands on to the next
    protected int getPreferenceResId() {
        return getPreferenceXmlRes();
    }

    protected int getPreferenceXmlRes() {
        return getPreferencesXmlRes();
    }

    protected int getPreferencesXmlRes() {
        return 0;
    }

    protected String getTitleText() {
        return getPageTitle();
    }

    protected String getPageTitle() {
        return getTitle();
    }

    protected String getTitle() {
        return null;
    }

    protected void initPreferences() {
    }

    protected void initPreferenceViews() {
    }

    protected void initView() {
    }

    protected void initEvent() {
    }

    protected void initListView(ListView l) {
    }
}
