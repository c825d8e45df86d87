/*
 * Adds nothing to BaseAccountPreferencePresenter beyond passing the view to its constructor.
 */
package com.dradenix.mjweather.setting.presenter;

import com.dradenix.mjweather.setting.view.IAccountPreferenceView;

public class AccountInfoPresenter<IAccountInfoListView> extends BaseAccountPreferencePresenter {

    public AccountInfoPresenter(IAccountPreferenceView v) {
        super(v);
    }

}
