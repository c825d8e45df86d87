/*
 * A plain holder filled by whoever builds the weather page's card list. It has no behaviour of its
 * own, and each field stays null until set. onEventWeatherCard takes no arguments, so the listener
 * must find out for itself which city's cards arrived.
 */
package com.dradenix.card.card;

import androidx.fragment.app.Fragment;

import com.dradenix.card.manager.WeatherCardViewModule;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.http.fdsapi.entity.cards.BaseCard;

/**
 * The weather page's entry of service cards (allergy, running, sunstroke): the city, the view
 * model that loads its cards, the fragment whose lifecycle the data follows, and who hears when a
 * city's cards first arrive.
 */
public class WeatherServiceCard extends BaseCard {

    public AreaInfo cityInfo;
    public WeatherCardViewModule module;
    public Fragment fragment;
    public EventWeatherCardListener listener;

    public interface EventWeatherCardListener {
        void onEventWeatherCard();
    }
}
