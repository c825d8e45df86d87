/*
 * Room type converters that store String arrays and lists of card Data as JSON text and read them
 * back with Gson. Each call builds its own Gson instance. A null column value gives back null,
 * because Gson's fromJson returns null for null input.
 */
package com.dradenix.card.data;

import androidx.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dradenix.http.card.CardBaseEntity;

import java.util.List;

public class WeatherCardTypeConverter {
    @TypeConverter
    public static String[] toStringArray(String value) {
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(value, String[].class);

    }

    @TypeConverter
    public static String fromStringArray(String[] values) {
        Gson gson = new GsonBuilder().create();
        return gson.toJson(values);
    }

    @TypeConverter
    public static String fromDataList(List<CardBaseEntity.Data> value) {
        Gson gson = new GsonBuilder().create();
        return gson.toJson(value);
    }

    @TypeConverter
    public static List<CardBaseEntity.Data> toDataList(String value) {
        Gson gson = new GsonBuilder().create();
        // The anonymous TypeToken keeps the element type that erasure would lose. Without it Gson
        // would build maps instead of Data objects.
        return gson.fromJson(value, new TypeToken<List<CardBaseEntity.Data>>() {
        }.getType());
    }
}
