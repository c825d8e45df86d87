/*
 * Room converter that stores a card list as one byte blob by writing it into an Android Parcel,
 * and reads it back in the same order; a null list and a null blob map to each other.
 */
package com.dradenix.card.mainpage.data

import android.os.Parcel
import androidx.room.TypeConverter
import com.dradenix.http.card.NewCardRespCards
import java.util.ArrayList

class MainPageCardDataConverter {

    @TypeConverter
    fun fromBytes(bytes: ByteArray?): List<NewCardRespCards?>? {
        if (bytes == null) return null
        val parcel = Parcel.obtain()
        parcel.unmarshall(bytes, 0, bytes.size)
        // unmarshall leaves the read position at the end of the data, so it must be rewound before
        // reading.
        parcel.setDataPosition(0)
        // the list size is stored ahead of the parcelled items
        val size: Int = parcel.readInt()
        val list: MutableList<NewCardRespCards?> = ArrayList<NewCardRespCards?>(size)
        parcel.readTypedList(list, NewCardRespCards.CREATOR)
        parcel.recycle()
        return list
    }

    @TypeConverter
    fun toBytes(cards: List<NewCardRespCards?>?): ByteArray? {
        if (cards == null) return null
        val parcel = Parcel.obtain()
        parcel.writeInt(cards.size)
        parcel.writeTypedList(cards)
        val bytes = parcel.marshall()
        parcel.recycle()
        return bytes
    }
}
