/*
 * Response holding three CardBaseEntity cards for one city. It is also a Room entity stored in
 * weather_cards, with one row per city_id. Room flattens each card's fields into columns of that
 * table under its own prefix. hashCode combines only the three cards.
 */
package com.dradenix.http.card;

import androidx.annotation.Keep;
import androidx.room.ColumnInfo;
import androidx.room.Embedded;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.io.Serializable;

@Keep
@Entity(tableName = "weather_cards")
public class CardEntitiesResp extends MJBaseRespRc implements Serializable {
    /**
     * cityID is the primary key, so the table holds at most one row per city.
     */
    @PrimaryKey
    @ColumnInfo(name = "city_id")
    public int             cityID;
    /**
     * Room puts the prefix directly in front of each embedded column name. card_title becomes
     * sunstrokecard_title here and allergycard_title below, which keeps the three cards' columns
     * apart.
     */
    @Embedded(prefix = "sunstroke")
    public CardBaseEntity siriasis_card; // 中暑
    @Embedded(prefix = "allergy")
    public CardBaseEntity allergy_card; // 过敏
    @Embedded(prefix = "sport")
    public CardBaseEntity sport_card; // 运动

    public CardBaseEntity getAllergy_card() {
        return allergy_card;
    }

    public int getCityID() {
        return cityID;
    }

    public CardBaseEntity getSiriasis_card() {
        return siriasis_card;
    }

    public CardBaseEntity getSport_card() {
        return sport_card;
    }

    /**
     * Sums the hashes of the three cards, and a null card adds 0. cityID is left out, so two
     * cities with identical cards hash the same. Because the hashes are added, swapping sport_card
     * and allergy_card also gives the same result.
     */
    @Override
    public int hashCode() {
        int code = 0;
        if (sport_card != null) {
            code = code + sport_card.hashCode();
        }
        if (allergy_card != null) {
            code = code + allergy_card.hashCode();
        }
        if (siriasis_card != null) {
            code = code + siriasis_card.hashCode();
        }
        return code;
    }

    public void setAllergy_card(CardBaseEntity allergy_card) {
        this.allergy_card = allergy_card;
    }

    public void setCityID(int cityID) {
        this.cityID = cityID;
    }

    public void setSiriasis_card(CardBaseEntity siriasis_card) {
        this.siriasis_card = siriasis_card;
    }

    public void setSport_card(CardBaseEntity sport_card) {
        this.sport_card = sport_card;
    }
}
