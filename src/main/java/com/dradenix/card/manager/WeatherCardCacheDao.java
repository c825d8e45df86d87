/*
 * Declares the per-city card cache in the weather_cards table: a replacing insert of a whole
 * CardEntitiesResp, a delete by city_id, and a LiveData read that runs again whenever that table
 * changes.
 */
package com.dradenix.card.manager;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.dradenix.http.card.CardEntitiesResp;

/**
 * The cached service cards of each city, one row per city.
 */
@Dao
public interface WeatherCardCacheDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertCards(CardEntitiesResp cards);

    /**
     * After this delete, an active observeByCity LiveData for the same city receives null on its
     * next run.
     */
    @Query("DELETE FROM weather_cards WHERE city_id = :cityId")
    void deleteByCity(int cityId);

    @Query("SELECT * FROM weather_cards WHERE city_id = :cityId")
    LiveData<CardEntitiesResp> observeByCity(int cityId);
}
