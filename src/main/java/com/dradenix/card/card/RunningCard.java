/*
 * Registers on the default EventBus when its view is created and unregisters in onDestroy. Each
 * bind and each RunSettingEvent set the label's visibility from the running switch and from
 * whether the entity has label words.
 */
package com.dradenix.card.card;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dradenix.card.data.WeatherCardPreference;
import com.dradenix.card.event.RunSettingEvent;
import com.dradenix.card.presenter.IWeatherServiceCardP;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The running card: today's running index. Its label shows only while the running switch is on,
 * and follows the switch when the setting changes.
 */
public class RunningCard extends BaseWeatherServiceCard {

    public RunningCard(IWeatherServiceCardP presenter) {
        super(presenter);
    }

    @Override
    protected String getDefaultTitle() {
        return "运动";
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        View view = super.createView(inflater, container);
        // createView may run more than once, and EventBus throws if the same subscriber registers
        // twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return view;
    }

    @Override
    public void bindData(com.dradenix.http.card.CardBaseEntity entity) {
        super.bindData(entity);
        // The base class has just shown the label whenever it has words; this applies the stored
        // switch, so an off switch hides the label again.
        updateLabel(new RunSettingEvent(new WeatherCardPreference().isKeepRunning()));
    }

    /**
     * Delivered on the main thread because it changes views, even when the event is posted from
     * another thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateLabel(RunSettingEvent event) {
        // Before createView or the first bind there is nothing to update.
        if (labelView == null || entity == null) {
            return;
        }
        boolean hasLabel = entity.label_words != null && !entity.label_words.isEmpty();
        labelView.setVisibility(event.enabled && hasLabel ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroy() {
        // Unregisters before the view is dropped, so no event reaches a card without a view.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}
