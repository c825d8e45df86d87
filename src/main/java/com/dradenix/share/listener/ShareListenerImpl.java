/*
 * Default ShareListener that sends every outcome to a single createResult hook, coding success as
 * 1, error as 2 and cancel as 3.
 */
package com.dradenix.share.listener;

import com.dradenix.share.entity.ShareChannelType;

import org.json.JSONObject;

public class ShareListenerImpl implements ShareListener {

    @Override
    public void onCancel(ShareChannelType shareChannelType) {
        createResult(3, shareChannelType);
    }

    @Override
    public void onError(ShareChannelType shareChannelType) {
        createResult(2, shareChannelType);

    }

    @Override
    public void onSuccess(ShareChannelType shareChannelType) {
        createResult(1, shareChannelType);
    }


    /**
     * The callbacks ignore the returned JSONObject, so a subclass override runs only for its side
     * effects when called through them.
     */
    public JSONObject createResult(int resultCode, ShareChannelType shareChannelType) {
        return null;
    }
}
