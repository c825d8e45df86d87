/*
 * Personal-info account screen built on the base account fragment. It supplies a presenter bound
 * to this view and the supplement preference XML. Its title comes from a getPageTitle hook, and it
 * logs a back-click analytics event each time the fragment pauses.
 */
package com.dradenix.mjweather.setting.fragment;

import androidx.annotation.NonNull;

import com.dradenix.mjweather.R;
import com.dradenix.mjweather.setting.presenter.AccountInfoPresenter;
import com.dradenix.mjweather.setting.view.IAccountInfoView;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;

public class AccountInfoFragment extends BaseAccountFragment<AccountInfoPresenter> implements IAccountInfoView {
    @NonNull
    @Override
    protected String getTitle() {
        // Delegates to getPageTitle so that subclasses can change only the title text without
        // overriding this method.
        return getPageTitle();
    }

    @Override
    public void onPause() {
        super.onPause();
        // This runs on every pause, not only on a back press, so leaving for another activity or
        // backgrounding the app also records this event.
        EventManager.getInstance().logEvent(EVENT_TAG.INF_BACK_CLICK);
    }

    protected String getPageTitle() {
        return getString(R.string.title_person_info);
    }

    @Override
    protected AccountInfoPresenter instancePresenter() {
        return new AccountInfoPresenter<>(this);
    }

    @Override
    protected int getPreferenceXmlRes() {
        return R.xml.setting_person_info_supplement;
    }
}
