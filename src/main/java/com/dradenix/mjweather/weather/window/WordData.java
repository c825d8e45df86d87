/*
 * Adapts an Avatar.Word to IWindowData. The link parameter, extra and content come from the word's
 * mUrl, mEntry and mDescription, or are null when the word is null, and every other member returns
 * a fixed value. With link type 1, WindowClickListener forwards clicks to EventJumpTool, and show
 * type 2 makes LabelWindow choose AUTO.
 */
package com.dradenix.mjweather.weather.window;

import com.dradenix.http.show.IWindowData;
import com.dradenix.weatherprovider.data.Avatar;

public class WordData implements IWindowData {

    private Avatar.Word word;

    public WordData(Avatar.Word word) {
        this.word = word;
    }

    @Override
    public String getLinkParam() {
        if (word != null) {
            return word.mUrl;
        }
        return null;
    }

    @Override
    public int getShowType() {
        return 2;
    }

    @Override
    public String getExtra() {
        if (word != null) {
            return word.mEntry;
        }
        return null;
    }

    @Override
    public String getContent() {
        if (word != null) {
            return word.mDescription;
        }
        return null;
    }

    @Override
    public String getSubTitle() {
        return null;
    }

    @Override
    public int getLinkSubType() {
        return 1;
    }

    @Override
    public int getLinkType() {
        return 1;
    }

    @Override
    public long getId() {
        // Matches the -1 that trackShow reports when no data is set.
        return -1;
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public String getIcon() {
        return null;
    }

    @Override
    public String getTitle() {
        return null;
    }
}
