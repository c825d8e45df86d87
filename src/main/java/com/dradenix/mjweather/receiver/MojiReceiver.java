/*
 * Routes broadcast intents to the app's services: every broadcast with a non-empty action first
 * starts the notification service, then its action picks one branch. Network changes are
 * republished on EventBus, boot re-arms alarms, locale changes refresh weather for all areas, and
 * two app-defined widget actions play voice or switch the city. Time, timezone and date changes
 * match a branch that does nothing, and unknown actions stop after the notification start.
 */
package com.dradenix.mjweather.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.dradenix.alarm.clock.AlarmClockManager;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.mjweather.setting.language.LanguageHelper;
import com.dradenix.mjweather.voice.PlayerUtil;
import com.dradenix.mjweather.weather.event.WidgetChangeCityEvent;
import com.dradenix.notify.NotifyPreference;
import com.dradenix.notify.NotifyService;
import com.dradenix.redleaves.event.ConnectivityChangeEvent;
import com.dradenix.tool.log.MJLogger;

import org.greenrobot.eventbus.EventBus;

public class MojiReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        MJLogger.d("MojiReceiver", "Action = " + action);
        // A null or empty action returns here, before the notification service is started.
        if (TextUtils.isEmpty(action))
            return;

        // Runs ahead of the branch choice, so it also runs for ignored and unknown actions.
        NotifyService.startNotify(context);
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            // 监听网络变化事件
            EventBus.getDefault().post(new ConnectivityChangeEvent());

        } else if (Intent.ACTION_TIME_CHANGED.equals(action)
                || Intent.ACTION_TIMEZONE_CHANGED.equals(action)
                || Intent.ACTION_DATE_CHANGED.equals(action)) {
            // 时间变化时无需处理
        } else if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            MJLogger.i("MojiReceiver", "Receive ACTION_BOOT_COMPLETED");
            NotifyPreference prefrence = NotifyPreference.getInstance(context);
            // Starts the service again only when the weather notification switch is on; the
            // preference instance is null-checked first.
            if (null != prefrence && prefrence.isNotifyWeatherSwitch()) {
                NotifyService.startNotify(context);
            }
            // Alarms are refreshed on boot whatever the notification switch says.
            AlarmClockManager.refreshSystemAlert(context);

        } else if (action.equals("com.dradenix.widget.voice.play")) {
            PlayerUtil.playVoice(context);
        } else if (action.equals(Intent.ACTION_LOCALE_CHANGED)) {
            LanguageHelper.refreshAllAreaWeather();
        } else if (action.equals("com.dradenix.widget.change.city")) {
            //切换城市
            AreaInfo areaInfo = intent.getParcelableExtra("cityInfo");
            EventBus.getDefault().post(new WidgetChangeCityEvent(areaInfo));
            NotifyPreference prefrence = NotifyPreference.getInstance(context);
            if (null != prefrence && prefrence.isNotifyWeatherSwitch()) {
                NotifyService.startNotify(context);
            }
        }
    }
}
