/*
 * Both constructors end in the same MjAdCommonRequest constructor; this class adds no behavior of
 * its own.
 */
package com.dradenix.mjad.common.network;

import android.content.Context;

import com.dradenix.launchserver.AdCommonInterface;
import com.dradenix.mjad.common.data.FeedInterval;

import java.util.List;

/**
 * The ads of a feed stream, placed by the feed's intervals; the ids already in the stream are sent
 * along, and a save index, when given, as the minimum offset.
 */
public class AdFeedStreamRequest extends MjAdCommonRequest {

    /**
     * Passes -1 as the save index, the value meaning no index was given.
     */
    public AdFeedStreamRequest(Context context, AdCommonInterface.AdPosition position, List<FeedInterval> feedIntervals, List<Long> existing) {
        this(context, position, feedIntervals, -1, existing);
    }

    public AdFeedStreamRequest(Context context, AdCommonInterface.AdPosition position, List<FeedInterval> feedIntervals, int saveIndex, List<Long> existing) {
        super(context, position, feedIntervals, saveIndex, existing);
    }
}
