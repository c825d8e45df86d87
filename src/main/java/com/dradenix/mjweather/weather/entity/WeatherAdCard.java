/*
 * Ad card holding the ads to show, a session id, a first-time flag and the ad position.
 */
package com.dradenix.mjweather.weather.entity;

import com.dradenix.http.fdsapi.entity.cards.BaseCard;
import com.dradenix.launchserver.AdCommonInterface;
import com.dradenix.mjad.common.data.AdCommon;

import java.util.List;

public class WeatherAdCard extends BaseCard{
    public List<AdCommon> adCommons;
    public String sessionId;
    public boolean isFirst = true;
    public AdCommonInterface.AdPosition adPosition;
}
