/*
 * Subclass of PictureFragment whose createRequest returns a BlockHotPictureRequest for a given id,
 * page index, page size and tab. Its three report methods send load, picture-click and praise
 * events through EventManager, each tagged with property1 "1" and keyed by the inherited id.
 * newInstance stores the display mode, id and selected tab in the argument bundle under
 * key_picture_type, key_id and key_cat.
 */
package com.dradenix.newliveview.picture;

import android.os.Bundle;

import com.dradenix.http.snsforum.AbsWaterFallPictureRequest;
import com.dradenix.http.snsforum.BlockHotPictureRequest;
import com.dradenix.http.snsforum.entity.WaterFallPicture;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.log.MJLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class BlockHotPictureFragment extends PictureFragment {


    private static final String TAG = BlockHotPictureFragment.class.getSimpleName();

    public static PictureFragment newInstance(int displayMode, long id, String selectedTab) {
        PictureFragment fragment = new BlockHotPictureFragment();
        // Sized for the three arguments put below.
        Bundle bundle = new Bundle(3);
        bundle.putInt("key_picture_type", displayMode);
        bundle.putLong("key_id", id);
        bundle.putString("key_cat", selectedTab);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    AbsWaterFallPictureRequest createRequest(long id, int pageIndex, int pageSize, String selectedTab) {
        // A new request is built on every call, with the arguments passed through unchanged.
        return new BlockHotPictureRequest(id, pageIndex, pageSize, selectedTab);
    }

    @Override
    void reportLoad(boolean success) {
        JSONObject object = new JSONObject();
        try {
            object.put("property1", "1");
            // property2 carries the outcome: "0" for success, "1" for failure.
            object.put("property2", success ? "0" : "1");
        } catch (JSONException e) {
            MJLogger.logException(TAG, e);
        }
        // The inherited id, converted to a string, is the event value.
        EventManager.getInstance().logEventWithJson(EVENT_TAG.NEWLIVEVIEW_PICTURE_INDEX_LOAD, id + "", object);
    }

    @Override
    void reportItemClick() {
        JSONObject object = new JSONObject();
        try {
            object.put("property1", "1");
        } catch (JSONException e) {
            MJLogger.logException(TAG, e);
        }
        EventManager.getInstance().logEventWithJson(EVENT_TAG.NEWLIVEVIEW_PICTURE_INDEX_PIC_CLICK, id + "", object);
    }

    @Override
    void reportPraise(WaterFallPicture picture) {
        JSONObject object = new JSONObject();
        try {
            object.put("property1", "1");
            // property3 names the praised picture by its id.
            object.put("property3", picture.id);
        } catch (JSONException e) {
            MJLogger.logException(TAG, e);
        }
        EventManager.getInstance().logEventWithJson(EVENT_TAG.NEWLIVEVIEW_PICTURE_INDEX_PRAISE, id + "", object);
    }
}
