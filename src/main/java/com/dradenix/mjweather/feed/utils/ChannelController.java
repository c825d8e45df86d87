/*
 * Lazily created singleton that stores the channel subscription list as JSON in the FeedPrefer
 * network response cache and reads it back with Gson. saveChannels serializes the whole list, and
 * getChannels deserializes a fresh list on every call. clearChannels writes an empty string, so
 * the next read yields null. subtractChannels is a separate list helper that narrows one list to
 * the items also found in another.
 */
package com.dradenix.mjweather.feed.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dradenix.http.fdsapi.entity.FeedManagerSubscribeItem;
import com.dradenix.mjweather.feed.data.FeedPrefer;

import java.util.ArrayList;
import java.util.List;

public class ChannelController {
    private static ChannelController instance;
    private Gson gson = new Gson();

    private ChannelController() {
    }

    public static synchronized ChannelController getInstance() {
        if (instance == null) {
            instance = new ChannelController();
        }
        return instance;
    }

    private List<FeedManagerSubscribeItem> loadChannels() {
        String json = FeedPrefer.getInstance().getNetResponseCache();
        List<FeedManagerSubscribeItem> data = null;
        if (!TextUtils.isEmpty(json)) {
            // A null or empty cache returns null rather than an empty list, so callers must check
            // for null.
            data = gson.fromJson(json, new TypeToken<List<FeedManagerSubscribeItem>>() {
            }.getType());
        }
        return data;
    }

    private void persistChannels(List<FeedManagerSubscribeItem> channels) {
        String channnelJson = gson.toJson(channels);
        FeedPrefer.getInstance().setNetResponseCache(channnelJson);
    }

    public void clearChannels() {
        FeedPrefer.getInstance().setNetResponseCache("");
    }

    public List<FeedManagerSubscribeItem> getChannels() {
        return loadChannels();
    }

    public List<FeedManagerSubscribeItem> subtractChannels(List<FeedManagerSubscribeItem> channelSubs, List<FeedManagerSubscribeItem> alreadySubs) {
        List<FeedManagerSubscribeItem> cloneAlreadySub = new ArrayList<>();
        cloneAlreadySub.addAll(channelSubs);

        //保存列表一的副本，去掉列表二中的项后，从列表一中移除
        cloneAlreadySub.removeAll(alreadySubs);
        // Example: channelSubs [A,B,C] and alreadySubs [B,D] leave the clone as [A,C], and
        // removing those from channelSubs gives [B], the intersection in its original order.
        // Matching uses equals, and channelSubs itself is modified and returned.
        channelSubs.removeAll(cloneAlreadySub);
        return channelSubs;
    }

    public void saveChannels(List<FeedManagerSubscribeItem> channelSubs) {
        persistChannels(channelSubs);
    }
}
