/*
 * Supplies only the title used when the server sends none; everything else comes from
 * BaseWeatherServiceCard.
 */
package com.dradenix.card.card;

import com.dradenix.card.presenter.IWeatherServiceCardP;

/**
 * The sunstroke card: today's heat risk level.
 */
public class SunStrokeCard extends BaseWeatherServiceCard {

    public SunStrokeCard(IWeatherServiceCardP presenter) {
        super(presenter);
    }

    @Override
    protected String getDefaultTitle() {
        return "中暑";
    }
}
