/*
 * Variant of the personal-info screen used while extra profile details are being added. It swaps
 * the title, appends a footer Finish button under the preference list, and adds a Skip action to
 * the title bar. Both buttons end the flow the same way: they broadcast a named login-success
 * event carrying the presenter's current user and then close the activity. Any preference change
 * enables the footer button.
 */
package com.dradenix.mjweather.setting.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dradenix.account.data.UserInfo;
import com.dradenix.bus.Bus;
import com.dradenix.bus.event.BusEventCommon;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.settingpreference.pref.MJPreferenceWithValue;
import com.dradenix.titlebar.MJTitleBar;
import com.dradenix.tool.log.MJLogger;

public class AccountInfoSupplementFragment extends AccountInfoFragment{
    private static final String logTag = AccountInfoSupplementFragment.class.getSimpleName();
    /**
     * Footer button created in initListView. The change listener set in initView writes to it, so
     * it must exist before any preference changes.
     */
    private TextView tvAction;

    /**
     * The login-success event is posted before the activity finishes, so listeners receive the
     * current user info whether the user filled the form or skipped it.
     */
    private void finishWithLogin() {
        UserInfo userInfo = getPresenter().getCurrentUserInfo();
        Bus.getInstance().postNamedData("eventLoginSuccess", new BusEventCommon.LoginSuccessEvent(userInfo));
        getActivity().finish();
    }

    @Override
    protected void initListView(ListView listView) {
        super.initListView(listView);

        View actionView = LayoutInflater.from(getActivity()).inflate(R.layout.module_bottom_action, null);
        tvAction = (TextView) actionView.findViewById(R.id.tv_action);
        tvAction.setText(R.string.finish);
        tvAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithLogin();
            }
        });
        // The button sits in the list footer, so it scrolls with the preference rows instead of
        // staying pinned.
        listView.addFooterView(actionView);
    }

    @Override
    protected void initView() {
        super.initView();
        getTitleBar().addAction(new MJTitleBar.ActionText(R.string.action_skip) {
            @Override
            public void onClick(View view) {
                finishWithLogin();
            }
        });

        setPreferenceChangeListener(new PreferenceChangeListener() {
            @Override
            public void onPreferenceChanged(MJPreferenceWithValue preference, String newValue) {
                // This listener only ever enables the button. Nothing here disables it again after
                // a change.
                tvAction.setEnabled(true);
                MJLogger.logInfo(logTag, "tvAction setEnabled true");
            }
        });
    }

    @Override
    protected String getPageTitle() {
        return getString(R.string.title_add_person_info);
    }
}
