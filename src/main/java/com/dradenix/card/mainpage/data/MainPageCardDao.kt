/*
 * Room access to cached card responses by city: insert overwrites any row whose key conflicts, the
 * lookup returns LiveData that emits again when the table changes, and delete reports how many
 * rows it removed.
 */
package com.dradenix.card.mainpage.data

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.dradenix.http.card.NewCardResp

@Dao
interface MainPageCardDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(cards: NewCardResp)

    @Query("SELECT * FROM main_page_cards WHERE city_id=:cityID")
    fun findByCityId(cityID: Int): LiveData<NewCardResp?>

    @Query("DELETE FROM main_page_cards WHERE city_id=:cityID")
    fun deleteByCityId(cityID: Int): Int
}
