/*
 * Presenter for the language settings list. initLanguageList fills the list with one row per
 * ELanguage constant in ordinal order and checks the stored choice. selectLanguage maps a tapped
 * row back to the constant with the same ordinal and runs the full switch. That switch saves and
 * applies the locale, resyncs push info, refreshes weather, notifies listeners and widgets,
 * reopens the settings screen and renames cities.
 */
package com.dradenix.mjweather.setting.presenter;

import android.widget.ListView;

import com.dradenix.appwidget.MainThreadSkinUpdate;
import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.bus.Bus;
import com.dradenix.bus.event.BusEventCommon;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.external.broadcast.ExternalBroadcastManager;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.setting.adapter.SettingLanguageAdapter;
import com.dradenix.mjweather.setting.fragment.SettingCommonLanguageActivity;
import com.dradenix.mjweather.setting.language.LanguageHelper;
import com.dradenix.mjweather.setting.view.SettingLanguageView;
import com.dradenix.mvpframe.DefaultApi;
import com.dradenix.preferences.units.ELanguage;
import com.dradenix.preferences.units.SettingCenter;
import com.dradenix.push.info.PushInfoSynchronous;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.weatherprovider.provider.WeatherProvider;
import com.dradenix.weatherprovider.update.WeatherUpdater;

import java.util.List;

public class SettingLanguagePresenter extends SettingPresenter<DefaultApi, SettingLanguageView> {

    private ListView listView;
    private ELanguage selectedLanguage = ELanguage.DEFAULT;
    /**
     * Zero until initLanguageList runs, so selectLanguage rejects every index before then.
     */
    private int languageCount;
    /**
     * Set once a switch starts, so later selectLanguage calls on this presenter return
     * immediately.
     */
    private boolean languageChanging;

    public SettingLanguagePresenter(SettingLanguageView v) {
        super(v);
    }

    @Override
    protected DefaultApi createApi() {
        return new DefaultApi();
    }

    public void selectLanguage(int iindex) {
        if (languageChanging)
            return;
        // Out-of-range indices and reselecting the current language do nothing.
        if (iindex >= 0 && iindex < languageCount) {
            if (selectedLanguage != ELanguage.values()[iindex]) {
                languageChanging = true;
                selectedLanguage = ELanguage.values()[iindex];
                // Saved before applyCurrentLanguage, which reads the language back from the
                // settings store.
                LanguageHelper.saveLanguage(selectedLanguage);

                // 根据新选择的语言切换当前的上下文环境
                LanguageHelper.applyCurrentLanguage();

                new PushInfoSynchronous().syncAllPushInfo();
                // 根据新选择的语言更新天气信息
                List<AreaInfo> cityList = MJAreaManager.getAllAreas();
                // Every area is marked for a forced update, but only the current one is fetched
                // now.
                if (cityList != null) {
                    for (AreaInfo data : cityList) {
                        WeatherProvider.getInstance().markForceUpdate(data);
                    }

                    WeatherUpdater updater = new WeatherUpdater();
                    AreaInfo curCityInfo = MJAreaManager.getCurrentArea();
                    updater.updateWeather(curCityInfo, null);
                }
                Bus.getInstance().postNamed("eventSettingLanguageChange", new BusEventCommon.LanguageChangeEvent(new BusEventCommon.BusEventStringData(selectedLanguage.name())));

                // The view must be a SettingCommonLanguageActivity or this cast throws
                // ClassCastException. The steps after it still run once the activity has been
                // finished.
                LanguageHelper.restartToSettings((SettingCommonLanguageActivity)mView);

                MainThreadSkinUpdate sc = new MainThreadSkinUpdate();
                sc.sendUpdateAllBroadcast(getContext());

                // The logged value is the 1-based row, so row index 2 is logged as "3".
                EventManager.getInstance().logEventWithParams(EVENT_TAG.SET_LANGUAGE_RESULT, (iindex + 1) + ""); // 事件（切换到对应的语言
                // 根据当前语言更新城市名称
                MJAreaManager.refreshCityNames(getContext());

                ExternalBroadcastManager.sendChangeLanguageBroadcast();

            }
        }
    }

    public void initLanguageList() {
        listView = mView.getListView();
        mView.showTitle();
        languageCount = ELanguage.values().length;
        String[] language_name = new String[languageCount];
        String[] language_desc = new String[languageCount];
        // Both arrays are indexed by ordinal, so list position i shows ELanguage.values()[i], the
        // same index selectLanguage receives.
        for (ELanguage val : ELanguage.values()) {
            language_name[val.ordinal()] = getContext().getResources().getString(val.getDescId());
            language_desc[val.ordinal()] = getContext().getResources().getString(val.getNameId());

        }
        SettingLanguageAdapter languageadapter = new SettingLanguageAdapter(getContext(), language_name, language_desc);
        // The stored language is read with argument true, and its ordinal picks the checked row.
        selectedLanguage = SettingCenter.getInstance().getStoredLanguage(true);
        listView.setAdapter(languageadapter);
        listView.setItemsCanFocus(false);
        // Single-choice mode lets setItemChecked below mark exactly one row.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        listView.setItemChecked(selectedLanguage.ordinal(), true);

        listView.setSelector(R.drawable.owner_white_rl_click);
    }

}
