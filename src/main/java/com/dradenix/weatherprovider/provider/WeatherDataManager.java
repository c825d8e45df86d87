/*
 * Stores, reads and deletes one serialized Weather object per city id through the app's weather
 * ContentProvider, building each URI from the context's package name. Saving turns the object into
 * bytes with Java serialization and writes them to the Weather column next to CityId, and loading
 * reverses that from the first row returned. Failures are logged and turned into false or null
 * rather than thrown. Rows that fail with an invalid-class or illegal-argument error while loading
 * are deleted, so the next load does not meet them again.
 */
package com.dradenix.weatherprovider.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.dradenix.tool.log.MJLogger;
import com.dradenix.weatherprovider.data.Weather;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class WeatherDataManager {

    private static final String TAG = "WeatherDataManager";

    /**
     * Used for every resolver call; loadWeather returns null when it is null.
     */
    private Context context;

    WeatherDataManager(Context context) {
        this.context = context;
    }


    /**
     * 删除天气数据
     */
    public boolean deleteWeather(int cityId) {
        // True only when the provider reports at least one deleted row; any exception is logged
        // and leaves false.
        boolean result = false;
        try {
            int rows = context.getContentResolver().delete(
                    WeatherDataProvider.getWeatherUri(context.getPackageName(), cityId), null, null);
            result = rows != 0;
        } catch (Exception e) {
            MJLogger.e(TAG, e);
        }
        return result;
    }

    /**
     * 从数据库读取数据
     */
    public Weather loadWeather(int cityId) {
        if (context == null) {
            return null;
        }
        Cursor cursor = null;
        ByteArrayInputStream byteArrayInputStream = null;
        ObjectInputStream ois = null;
        Weather data = null;
        try {
            cursor = context.getContentResolver().query(
                    WeatherDataProvider.getWeatherUri(context.getPackageName(), cityId), null, null,
                    null, null);
            // Only the first row is read; an empty or null cursor gives null without opening any
            // stream.
            if (cursor != null && cursor.moveToNext()) {
                int columnIndex = cursor.getColumnIndex("Weather");
                byte[] blob = cursor.getBlob(columnIndex);
                byteArrayInputStream = new ByteArrayInputStream(blob);
                ois = new ObjectInputStream(byteArrayInputStream);
                data = (Weather) ois.readObject();
            } else {
                if (cursor != null) {
                    cursor.close();
                }
                return null;
            }
        } catch (IllegalArgumentException ex) {
            // The stored row is dropped so it is not read again on later loads; data stays null,
            // so null is returned.
            context.getContentResolver().delete(
                    WeatherDataProvider.getWeatherUri(context.getPackageName(), cityId), null, null);
        } catch (InvalidClassException e) {
            MJLogger.e(TAG, e);
            // 版本升级时，对weather的类进行的修改，本地数据库的weather数据时反序列化会抛错。
            context.getContentResolver().delete(
                    WeatherDataProvider.getWeatherUri(context.getPackageName(), cityId), null, null);
        } catch (Exception e) {
            MJLogger.e(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (byteArrayInputStream != null) {
                try {
                    byteArrayInputStream.close();
                } catch (IOException e) {
                    MJLogger.e(TAG, e);
                }
            }

            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e) {
                    MJLogger.e(TAG, e);
                }
            }
        }
        return data;
    }

    /**
     * 保存数据到数据库
     */
    public boolean saveWeather(Weather weather) {
        // Keys the row by the weather's own city id, cast to int, rather than by an AreaInfo cache
        // key.
        return saveWeatherForCity((int) weather.mDetail.mCityId, weather);
    }

    public boolean saveWeatherForCity(int cityId, Weather weather) {
        boolean result = false;
        ObjectOutputStream oos = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(byteArrayOutputStream);
            oos.writeObject(weather);
            oos.flush();
            // The whole serialized object graph, which becomes the blob stored in the Weather
            // column.
            byte[] refreshPoint = byteArrayOutputStream.toByteArray();

            ContentValues values = new ContentValues();
            values.put("Weather", refreshPoint);
            values.put("CityId", cityId);
            // Tries to overwrite an existing row first; a count of zero means no row exists for
            // this city, so an insert follows.
            int updated = context.getContentResolver().update(
                    WeatherDataProvider.getWeatherUri(context.getPackageName(), cityId), values, null,
                    null);
            if (updated == 0) {
                Uri insert = context.getContentResolver().insert(
                        WeatherDataProvider.getWeatherUri(context.getPackageName(), cityId), values);
                // A non-null URI counts as one written row, so result becomes true after a
                // successful update or insert; any exception, including a failed insert, leaves
                // false.
                if (insert != null) {
                    updated++;
                }
            }
            if (updated != 0) {
                result = true;
            }
        } catch (Exception e) {
            MJLogger.e(TAG, e);
        } finally {
            if (byteArrayOutputStream != null) {
                try {
                    byteArrayOutputStream.close();
                } catch (IOException e) {
                    MJLogger.e(TAG, e);
                }
            }

            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException e) {
                    MJLogger.e(TAG, e);
                }
            }
        }
        return result;
    }
}
