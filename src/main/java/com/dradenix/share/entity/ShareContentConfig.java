/*
 * Describes what a screen shares and turns it into one ShareRealContent per channel. Builder fills
 * one instance field by field, and many of its methods are aliases of the same setter. build
 * returns that same instance, so later builder calls still change it. getRealContent lays
 * per-channel titles and text over the common ones, picks the image and derives the content type.
 * The channel map is transient and is written and read by hand as a LinkedHashMap.
 */
package com.dradenix.share.entity;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What a screen shares: title, text, link and pictures, with the channels offered and the content
 * type each channel gets. A channel without a type gets one from the content (link, picture or
 * text).
 */
public class ShareContentConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    /** channels offered, with their content type (null: from the content) */
    public transient ArrayMap<ShareChannelType, ShareContentType> mShareType = new ArrayMap<>();

    private String mTitle;
    private String mContent;
    private String mUrl;
    private String mLocalImagePath;
    private String mWxLocalImagePath;
    private String mNetImagePath;
    private String mThumbImagePath;
    /**
     * Per-channel overrides of the title and text, filled only by the qq, wxFriend, wxTimeline and
     * message setters; a channel absent here uses mTitle and mContent.
     */
    private final Map<ShareChannelType, String> mChannelTitles = new LinkedHashMap<>();
    private final Map<ShareChannelType, String> mChannelContents = new LinkedHashMap<>();

    private ShareContentConfig() {
    }

    /**
     * Lets the local picture change after build; each getRealContent call reads the current value.
     */
    public void setLocalImagePath(String path) {
        mLocalImagePath = path;
    }

    public void setWXLocalImagePath(String path) {
        mWxLocalImagePath = path;
    }

    /**
     * Works for any channel, whether offered or not; the channel only selects the overrides and
     * the type.
     */
    public ShareRealContent getRealContent(ShareChannelType channel) {
        ShareRealContent real = new ShareRealContent();
        String title = mChannelTitles.get(channel);
        String content = mChannelContents.get(channel);
        // An override wins even when it is empty; only a missing entry, or a stored null, falls
        // back. So qqTitle("") gives QQ an empty title.
        real.mShareTitle = title != null ? title : mTitle;
        real.mShareSummary = content != null ? content : mContent;
        real.mShareURL = mUrl;
        boolean wx = channel == ShareChannelType.WX_FRIEND || channel == ShareChannelType.WX_TIMELINE;
        // WeChat channels use the WeChat picture when it has text, otherwise the common local
        // picture; other channels always use the common one.
        real.mShareLocalImage = wx && !TextUtils.isEmpty(mWxLocalImagePath) ? mWxLocalImagePath : mLocalImagePath;
        real.mShareNetImage = mNetImagePath;
        real.mShareThumbImage = mThumbImagePath;
        ShareContentType type = mShareType.get(channel);
        // A null type, from an unset channel or one added without a type, is derived: a link means
        // WEBPAGE, otherwise any picture means PIC, otherwise TEXT. Example: with no URL, no local
        // path and a net image URL, the type is PIC.
        if (type == null) {
            if (!TextUtils.isEmpty(mUrl)) {
                type = ShareContentType.WEBPAGE;
            } else if (!TextUtils.isEmpty(real.mShareLocalImage) || !TextUtils.isEmpty(mNetImagePath)) {
                type = ShareContentType.PIC;
            } else {
                type = ShareContentType.TEXT;
            }
        }
        real.mShareContentType = type;
        // Only a PIC share asks for a QR code, whether PIC was set explicitly or derived.
        real.mNeedAddQRCode = type == ShareContentType.PIC;
        return real;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        // Copies the map into a LinkedHashMap, which can be serialized, keeping channels whose
        // type is null.
        out.writeObject(new LinkedHashMap<>(mShareType));
    }

    @SuppressWarnings("unchecked")
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Transient fields skip their initializer on deserialization, so the map must be created
        // here before it is filled.
        mShareType = new ArrayMap<>();
        mShareType.putAll((Map<ShareChannelType, ShareContentType>) in.readObject());
    }

    public static class Builder {

        /**
         * The single instance every setter writes to; build hands it out without copying.
         */
        private final ShareContentConfig config = new ShareContentConfig();

        /**
         * Offers WeChat friends and timeline, QQ, Weibo and SMS until a channel is removed.
         */
        public Builder(String title, String content) {
            config.mTitle = title;
            config.mContent = content;
            // Starts with every ShareChannelType offered, each with a null (derived) type.
            for (ShareChannelType channel : ShareChannelType.values()) {
                config.mShareType.put(channel, null);
            }
        }

        /**
         * Adds the channel if absent and sets or replaces its type; a null type brings back
         * derivation.
         */
        public Builder putShareType(ShareChannelType channel, ShareContentType type) {
            config.mShareType.put(channel, type);
            return this;
        }

        public Builder putChannelType(ShareChannelType channel, ShareContentType type) {
            return putShareType(channel, type);
        }

        public Builder channelContentType(ShareChannelType channel, ShareContentType type) {
            return putShareType(channel, type);
        }

        public Builder addChannelWithType(ShareChannelType channel, ShareContentType type) {
            return putShareType(channel, type);
        }

        /**
         * Adds the channel with a derived type, but leaves an existing entry and its type
         * untouched, unlike putShareType.
         */
        public Builder addChannel(ShareChannelType channel) {
            if (!config.mShareType.containsKey(channel)) {
                config.mShareType.put(channel, null);
            }
            return this;
        }

        public Builder addShareChannel(ShareChannelType channel) {
            return addChannel(channel);
        }

        public Builder putChannel(ShareChannelType channel) {
            return addChannel(channel);
        }

        public Builder shareChannel(ShareChannelType channel) {
            return addChannel(channel);
        }

        public Builder channel(ShareChannelType channel) {
            return addChannel(channel);
        }

        /**
         * Removing a channel stops it being offered, but getRealContent still serves it with a
         * derived type.
         */
        public Builder removeShareType(ShareChannelType channel) {
            config.mShareType.remove(channel);
            return this;
        }

        /**
         * Any text here makes every derived type WEBPAGE, even when pictures are set.
         */
        public Builder shareUrl(String url) {
            config.mUrl = url;
            return this;
        }

        public Builder setShareUrl(String url) {
            return shareUrl(url);
        }

        public Builder url(String url) {
            return shareUrl(url);
        }

        public Builder webpageUrl(String url) {
            return shareUrl(url);
        }

        public Builder setUrlContent(String url) {
            return shareUrl(url);
        }

        public Builder shareContent(String content) {
            config.mContent = content;
            return this;
        }

        public Builder setShareContent(String content) {
            return shareContent(content);
        }

        public Builder description(String content) {
            return shareContent(content);
        }

        public Builder setDescription(String content) {
            return shareContent(content);
        }

        public Builder shareDescription(String content) {
            return shareContent(content);
        }

        public Builder setSummary(String content) {
            return shareContent(content);
        }

        public Builder localImagePath(String path) {
            config.mLocalImagePath = path;
            return this;
        }

        public Builder setLocalImagePath(String path) {
            return localImagePath(path);
        }

        public Builder imagePath(String path) {
            return localImagePath(path);
        }

        /** the picture WeChat gets instead of the local one */
        public Builder wxLocalImagePath(String path) {
            config.mWxLocalImagePath = path;
            return this;
        }

        public Builder wxFriendImagePath(String path) {
            return wxLocalImagePath(path);
        }

        public Builder setWxImagePath(String path) {
            return wxLocalImagePath(path);
        }

        /**
         * A net image makes a derived type PIC only when no URL is set.
         */
        public Builder setNetImagePath(String url) {
            config.mNetImagePath = url;
            return this;
        }

        public Builder imageUrl(String url) {
            return setNetImagePath(url);
        }

        public Builder setSharePicUrl(String url) {
            return setNetImagePath(url);
        }

        public Builder shareImage(String url) {
            return setNetImagePath(url);
        }

        /**
         * Stored as given; ShareRealContent.getThumbBitmap decodes it only when it does not start
         * with http.
         */
        public Builder thumbImageUrl(String path) {
            config.mThumbImagePath = path;
            return this;
        }

        public Builder setThumbImagePath(String path) {
            return thumbImageUrl(path);
        }

        public Builder qqTitle(String title) {
            config.mChannelTitles.put(ShareChannelType.QQ, title);
            return this;
        }

        public Builder qqContent(String content) {
            config.mChannelContents.put(ShareChannelType.QQ, content);
            return this;
        }

        public Builder wxFriendTitle(String title) {
            config.mChannelTitles.put(ShareChannelType.WX_FRIEND, title);
            return this;
        }

        public Builder wxFriendContent(String content) {
            config.mChannelContents.put(ShareChannelType.WX_FRIEND, content);
            return this;
        }

        public Builder wxTimelineTitle(String title) {
            config.mChannelTitles.put(ShareChannelType.WX_TIMELINE, title);
            return this;
        }

        public Builder wxTimelineContent(String content) {
            config.mChannelContents.put(ShareChannelType.WX_TIMELINE, content);
            return this;
        }

        /**
         * MESSAGE gets a text override, but no title setter exists for it.
         */
        public Builder messageContent(String content) {
            config.mChannelContents.put(ShareChannelType.MESSAGE, content);
            return this;
        }

        /**
         * Returns the builder's own instance, so building twice yields the same object.
         */
        public ShareContentConfig build() {
            return config;
        }
    }
}
