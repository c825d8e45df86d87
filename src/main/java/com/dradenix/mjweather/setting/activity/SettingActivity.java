/*
 * Hosts one settings page chosen by the launching intent's data URI. onCreate sets a container
 * layout, and createFragment maps the URI string to a fragment and places it in that container. A
 * null intent is rejected, while missing data or an unknown string falls back to the main settings
 * fragment. Every activity result is turned into a bus event for listeners, and a back press after
 * a language change restarts to the main screen first.
 */
package com.dradenix.mjweather.setting.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;

import com.dradenix.bus.Bus;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.me.DefaultPresenter;
import com.dradenix.mjweather.me.activity.MJMVPActivity;
import com.dradenix.mjweather.setting.event.BindSinaEvent;
import com.dradenix.mjweather.setting.fragment.AccountInfoFragment;
import com.dradenix.mjweather.setting.fragment.AccountInfoSupplementFragment;
import com.dradenix.mjweather.setting.fragment.AccountSettingCenterFragment;
import com.dradenix.mjweather.setting.fragment.SettingADControlFragment;
import com.dradenix.mjweather.setting.fragment.SettingDevelopConsoleFragment;
import com.dradenix.mjweather.setting.fragment.SettingFootPrintFragment;
import com.dradenix.mjweather.setting.fragment.SettingFragment;
import com.dradenix.mjweather.setting.fragment.SettingLauncherPluginSKinFragment;
import com.dradenix.mjweather.setting.fragment.SettingMessageNotificationFragment;
import com.dradenix.mjweather.setting.fragment.SettingPermissionFragment;
import com.dradenix.mjweather.setting.fragment.SettingPersonalityAssistFragment;
import com.dradenix.mjweather.setting.fragment.SettingPersonalityHealthyFragment;
import com.dradenix.mjweather.setting.fragment.SettingPersonalityInformationFragment;
import com.dradenix.mjweather.setting.fragment.SettingPersonalitySkinShopFragment;
import com.dradenix.mjweather.setting.fragment.SettingPersonalityWeatherBackgroundFragment;
import com.dradenix.mjweather.setting.fragment.SettingPersonalityWidgetFragment;
import com.dradenix.mjweather.setting.fragment.SettingWeatherAlertFragment;
import com.dradenix.mjweather.setting.fragment.SettingWeatherAutoUpdateFragment;
import com.dradenix.mjweather.setting.language.LanguageHelper;

public class SettingActivity extends MJMVPActivity<DefaultPresenter> {

    @Override
    protected DefaultPresenter createPresenter() {
        return new DefaultPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_container);
        // Must run after setContentView, since the transaction targets fl_container inside that
        // layout.
        createFragment(getIntent());
    }

    /**
     * Matches the whole URI string exactly. For example, data "setting_permission" gives
     * SettingPermissionFragment, while "setting_permission?x=1" or any unlisted value gets
     * SettingFragment. The chosen fragment replaces whatever is in fl_container, and the commit is
     * carried out asynchronously.
     */
    private Fragment createFragment(Intent intent) {
        Fragment fragment;
        // A null intent throws IllegalStateException rather than falling back to the default page.
        if (intent == null) {
            throw new IllegalStateException("请设置参数信息");
        }
        String intentDataString = getIntentDataString(intent);
        switch (intentDataString) {
            case "setting_item_foot_print": {
                fragment = new SettingFootPrintFragment();
                break;
            }
            case "setting_item_account_manage":
                fragment = new AccountSettingCenterFragment();
                break;
            case "setting_ad_control": {
                fragment = new SettingADControlFragment();
                break;
            }
            case "setting_permission":
                fragment = new SettingPermissionFragment();
                break;
            case "setting_develop_console": {
                fragment = new SettingDevelopConsoleFragment();
                break;
            }
            case "setting_item_message": {
                fragment = new SettingMessageNotificationFragment();
                break;
            }
            case "setting_weather_auto_update": {
                fragment = new SettingWeatherAutoUpdateFragment();
                break;
            }
            case "setting_weather_alert": {
                fragment = new SettingWeatherAlertFragment();
                break;
            }
            case "setting_personality_healthy": {
                fragment = new SettingPersonalityHealthyFragment();
                break;
            }
            case "setting_item_personality_assist": {
                fragment = new SettingPersonalityAssistFragment();
                break;
            }
            case "setting_personality_information": {
                fragment = new SettingPersonalityInformationFragment();
                break;
            }
            case "setting_personality_skin_shop": {
                fragment = new SettingPersonalitySkinShopFragment();
                break;
            }
            case "setting_weather_background": {
                fragment = new SettingPersonalityWeatherBackgroundFragment();
                break;
            }
            case "setting_personality_widget": {
                fragment = new SettingPersonalityWidgetFragment();
                break;
            }

            case "setting_person_info_detail":
                fragment = new AccountInfoFragment();
                break;
            case "setting_person_info_supplement":
                fragment = new AccountInfoSupplementFragment();
                break;
            case "setting_item_launcher_widget": {
                fragment = new SettingLauncherPluginSKinFragment();
                break;
            }
            // "default" is what getIntentDataString returns when there is no data, so that case
            // lands on the main settings fragment like any unknown string.
            case "default":
            default:
                fragment = new SettingFragment();
                break;
        }
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_container, fragment);
        transaction.commit();
        return fragment;
    }

    /**
     * Returns the URI's full toString, or "default" when the intent or its data is null.
     */
    private String getIntentDataString(Intent intent) {
        if (intent == null) {
            return "default";
        }
        return intent.getData() != null ? intent.getData().toString() : "default";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        BindSinaEvent sinaEvent = new BindSinaEvent();
        Bus.getInstance().postNamed("eventBindSina", sinaEvent);
    }

    @Override
    public void onBackPressed() {
        // When the activity was launched with changeLanguage set to true, restartToMain runs
        // before the normal back handling finishes this activity.
        if (getIntent().getBooleanExtra("changeLanguage", false)) {
            LanguageHelper.restartToMain(this);
        }
        super.onBackPressed();
    }
}
