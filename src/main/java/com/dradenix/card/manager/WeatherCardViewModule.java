/*
 * Android ViewModel that creates one WeatherCardRepository at construction and forwards to it.
 * getCardEntities returns the repository's LiveData of card responses for an area. refreshCards
 * passes the area and the offline-check flag to requestIfStale.
 */
package com.dradenix.card.manager;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.dradenix.common.area.AreaInfo;
import com.dradenix.http.card.CardEntitiesResp;

public class WeatherCardViewModule extends AndroidViewModel {
    private WeatherCardRepository repository;

    public WeatherCardViewModule(@NonNull Application application) {
        super(application);
        repository = new WeatherCardRepository();
    }

    @Nullable
    public LiveData<CardEntitiesResp> getCardEntities(@NonNull AreaInfo cityId) {
        return repository.getCardsLiveData(cityId);
    }


    public void refreshCards(@NonNull AreaInfo cityId, boolean checkOffline) {
        repository.requestIfStale(cityId, checkOffline);
    }
}
