/*
 * Supplies only the title used when the server sends none; layout, binding and clicks all come
 * from BaseWeatherServiceCard.
 */
package com.dradenix.card.card;

import com.dradenix.card.presenter.IWeatherServiceCardP;

/**
 * The allergy card: today's allergy level.
 */
public class AllergyCard extends BaseWeatherServiceCard {

    public AllergyCard(IWeatherServiceCardP presenter) {
        super(presenter);
    }

    @Override
    protected String getDefaultTitle() {
        return "过敏";
    }
}
