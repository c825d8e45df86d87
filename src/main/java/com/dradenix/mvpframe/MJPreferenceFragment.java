/*
 * Builds a settings page from a preference XML resource, with a title bar above the list. onCreate
 * makes the bar and loads the preferences, and onCreateView stacks the bar and the list
 * vertically. onViewCreated hands the list and then the init hooks to the page, and
 * onActivityCreated, which comes last, writes the title to the activity and the bar. The resource
 * id and the title are each found through a chain of three overridable methods.
 */
package com.dradenix.mvpframe;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dradenix.titlebar.MJTitleBar;

/**
 * 设置页的 PreferenceFragment：加载 getPreferenceResId 的设置项，把 getTitleText 作为页面标题，
 * 列表创建后依次回调 initListView、initView、initEvent
 */
public abstract class MJPreferenceFragment extends PreferenceFragment {

    private MJTitleBar titleBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // made here, as the pages fill the title bar from their init hooks
        titleBar = new MJTitleBar(getActivity(), null);
        int resId = getPreferenceResId();
        // A resource id of 0, the end of the chain when no page overrides it, loads no
        // preferences.
        if (resId != 0) {
            addPreferencesFromResource(resId);
        }
        initPreferences();
        initPreferenceViews();
    }

    // the settings list sits under the page's title bar
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View list = super.onCreateView(inflater, container, savedInstanceState);
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        // The same bar outlives a recreated view, for example when the fragment comes back from
        // the back stack, and a view that has a parent cannot be added again, so it is detached
        // from the old root first.
        if (titleBar.getParent() != null) {
            ((ViewGroup) titleBar.getParent()).removeView(titleBar);
        }
        root.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Height 0 with weight 1 lets the list take all the height the bar leaves.
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    protected MJTitleBar getTitleBar() {
        return titleBar;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View list = view.findViewById(android.R.id.list);
        // Only a ListView reaches initListView; any other view under that id is passed over.
        if (list instanceof ListView) {
            initListView((ListView) list);
        }
        // after the pages' own onCreate, which sets what these read, and after the list's footer
        initView();
        initEvent();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String title = getTitleText();
        // A null or empty title leaves both the activity title and the bar untouched; since this
        // runs after initView, a non-empty title replaces any bar text set there.
        if (!TextUtils.isEmpty(title)) {
            getActivity().setTitle(title);
            titleBar.setTitleText(title);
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
