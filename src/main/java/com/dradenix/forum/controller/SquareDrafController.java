/*
 * Stores one square reply draft as separate DraftPrefer entries under fixed keys, so saving a
 * draft for another square overwrites the last one. The getters return whatever is stored,
 * whatever the stored square id is. Text fields are stored as they are and lists as Gson JSON,
 * with an empty string marking a missing value. clear writes empty values to every key rather than
 * removing them.
 */
package com.dradenix.forum.controller;

import android.text.TextUtils;

import com.dradenix.forum.common.DraftPrefer;
import com.dradenix.http.ugc.bean.AtInfo;
import com.dradenix.http.ugc.bean.ImageInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * The unsent reply of a topic square (text, @ friends, pictures, weather tag), kept in DraftPrefer.
 * One draft is kept at a time, under the id of the square it was written in.
 */
public class SquareDrafController {

    private static final String SQUARE_ID = "square_draft_id";
    private static final String CONTENT = "square_draft_content";
    private static final String AT_INFO_LIST = "square_draft_at_info";
    private static final String IMAGE_LIST = "square_draft_images";
    private static final String WEATHER_TAG = "square_draft_weather_tag";
    private static final String HAS_WEATHER_TAG = "square_draft_has_weather_tag";

    private final DraftPrefer prefer = DraftPrefer.getInstance();
    private final Gson gson = new Gson();

    public String getSquareId() {
        return prefer.getString(SQUARE_ID);
    }

    public void setSquareId(String squareId) {
        prefer.putString(SQUARE_ID, squareId);
    }

    public String getContent() {
        return prefer.getString(CONTENT);
    }

    public void setContent(String content) {
        prefer.putString(CONTENT, content);
    }

    /**
     * Never null: an empty list when the draft has no @ friends.
     */
    public ArrayList<AtInfo> getAtInfoList() {
        // The anonymous TypeToken subclass keeps the element type, so Gson builds AtInfo objects
        // rather than maps.
        ArrayList<AtInfo> list = fromJson(prefer.getString(AT_INFO_LIST), new TypeToken<ArrayList<AtInfo>>() {
        });
        return list == null ? new ArrayList<AtInfo>() : list;
    }

    public void setAtInfoList(ArrayList<AtInfo> list) {
        // A null or empty list is stored as an empty string, which fromJson reads back as null.
        prefer.putString(AT_INFO_LIST, list == null || list.isEmpty() ? "" : gson.toJson(list));
    }

    /**
     * Null when the draft has no pictures.
     */
    public ArrayList<ImageInfo> getImageList() {
        return fromJson(prefer.getString(IMAGE_LIST), new TypeToken<ArrayList<ImageInfo>>() {
        });
    }

    public void setImageList(ArrayList<ImageInfo> list) {
        prefer.putString(IMAGE_LIST, list == null || list.isEmpty() ? "" : gson.toJson(list));
    }

    public boolean hasWeatherTag() {
        return prefer.getBoolean(HAS_WEATHER_TAG, false);
    }

    public void setHasWeatherTag(boolean hasWeatherTag) {
        prefer.putBoolean(HAS_WEATHER_TAG, hasWeatherTag);
    }

    public String getWeatherTag() {
        return prefer.getString(WEATHER_TAG);
    }

    public void setWeatherTag(String weatherTag) {
        prefer.putString(WEATHER_TAG, weatherTag);
    }

    public void clearWeatherTag() {
        // The tag text and its flag are reset in one call, so a cleared draft reads as having no
        // weather tag.
        setWeatherTag("");
        setHasWeatherTag(false);
    }

    public void clear() {
        setSquareId("");
        setContent("");
        setAtInfoList(null);
        setImageList(null);
        clearWeatherTag();
    }

    private <T> T fromJson(String json, TypeToken<T> type) {
        // Empty means no stored list; bad JSON also gives null, so a damaged entry reads as no
        // data instead of throwing.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return gson.fromJson(json, type.getType());
        } catch (RuntimeException e) {
            return null;
        }
    }
}
