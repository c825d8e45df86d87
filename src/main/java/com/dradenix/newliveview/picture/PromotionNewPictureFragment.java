/*
 * Supplies the "new" picture feed for a promotion activity: it builds its arguments in
 * newInstance, returns a PromotionNewPictureRequest from createRequest, and reports load, click
 * and praise statistics. Each event sends property1 "2", which separates these events from the hot
 * feed, whose events send "1".
 */
package com.dradenix.newliveview.picture;

import android.os.Bundle;

import com.dradenix.http.snsforum.AbsWaterFallPictureRequest;
import com.dradenix.http.snsforum.PromotionNewPictureRequest;
import com.dradenix.http.snsforum.entity.WaterFallPicture;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.log.MJLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 最新页
 */
public class PromotionNewPictureFragment extends PictureFragment {

    /**
     * Puts the picture type, activity id and category under the keys PictureFragment.initData
     * reads.
     */
    public static PictureFragment newInstance(int pictureType, long id, String category) {
        PictureFragment fragment = new PromotionNewPictureFragment();
        Bundle bundle = new Bundle(3);
        bundle.putInt("key_picture_type", pictureType);
        bundle.putLong("key_id", id);
        bundle.putString("key_cat", category);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    AbsWaterFallPictureRequest createRequest(long id, int pageIndex, int pageCount, String pageCursor) {
        // The cursor and page index arrive already worked out by loadPictures; this method only
        // chooses the request type.
        return new PromotionNewPictureRequest(id, pageIndex, pageCount, pageCursor);
    }

    @Override
    void reportLoad(boolean isRefresh) {
        JSONObject object = new JSONObject();
        try {
            object.put("property1", "2");
            // Like the hot feed, "0" is a refresh or first load and "1" is a load-more.
            object.put("property2", isRefresh ? "0" : "1");
        } catch (JSONException e) {
            MJLogger.e("PromotionNewPictureFragment", e);
        }
        EventManager.getInstance().logEventWithJson(EVENT_TAG.NEWLIVEVIEW_ACTIVITY_LOAD, id + "", object);
    }

    @Override
    void reportItemClick() {
        JSONObject object = new JSONObject();
        try {
            object.put("property1", "2");
        } catch (JSONException e) {
            MJLogger.e("PromotionNewPictureFragment", e);
        }
        // Click events carry only property1, with the activity id as the label.
        EventManager.getInstance().logEventWithJson(EVENT_TAG.NEWLIVEVIEW_ACTIVITY_CLICK, id + "", object);
    }

    @Override
    void reportPraise(WaterFallPicture item) {
        JSONObject object = new JSONObject();
        try {
            object.put("property1", "2");
            // Adds the praised picture's id, after a successful praise only.
            object.put("property3", item.id);
        } catch (JSONException e) {
            MJLogger.e("PromotionNewPictureFragment", e);
        }
        EventManager.getInstance().logEventWithJson(EVENT_TAG.NEWLIVEVIEW_ACTIVITY_PRAISE, id + "", object);
    }
}
