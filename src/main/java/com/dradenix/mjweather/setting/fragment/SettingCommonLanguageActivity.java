/*
 * Language picker activity: the layout supplies a list and a title bar, and
 * SettingLanguagePresenter fills the list and handles each pick. The list and title are exposed to
 * the presenter through the SettingLanguageView methods.
 */
package com.dradenix.mjweather.setting.fragment;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dradenix.mjweather.R;
import com.dradenix.mjweather.setting.activity.BaseSettingActivity;
import com.dradenix.mjweather.setting.presenter.SettingLanguagePresenter;
import com.dradenix.mjweather.setting.view.SettingLanguageView;
import com.dradenix.titlebar.MJTitleBar;

public class SettingCommonLanguageActivity extends BaseSettingActivity<SettingLanguagePresenter> implements SettingLanguageView, AdapterView.OnItemClickListener {
    private ListView listView;
    private MJTitleBar titleBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before initData, because initData sets a listener on listView.
        initView();
        initData();
    }

    @Override
    public ListView getListView() {
        return listView;
    }

    public void initData(){
        getPresenter().initLanguageList();
        listView.setOnItemClickListener(this);
    }

    public void initView() {
        listView = findViewById(R.id.language_list);
        titleBar = findViewById(R.id.language_title);
    }

    @Override
    protected SettingLanguagePresenter createPresenter() {
        return new SettingLanguagePresenter(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_settting_language;
    }

    @Override
    public void showTitle() {
        titleBar.setTitleText(getString(R.string.show_language));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked row position is passed unchanged, so the presenter's list order has to match
        // the rows shown.
        getPresenter().selectLanguage(position);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item is reported as handled; only the home button closes the screen.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return true;
        }
    }

}
