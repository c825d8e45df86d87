/*
 * Response listing the cards for one city. It is also a Room entity in main_page_cards, keyed by
 * city_id so each city has one row.
 */
package com.dradenix.http.card;

import androidx.annotation.Keep;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.io.Serializable;
import java.util.List;

@Keep
@Entity(tableName = "main_page_cards")
public class NewCardResp extends MJBaseRespRc implements Serializable {

    @PrimaryKey
    @ColumnInfo(name = "city_id")
    public int cityID;
    public List<NewCardRespCards> cards;
}
