/*
 * Builds and sends an ad request of type OTHERS_TYPE. The constructors store the scene, the ad
 * position or positions, an offset and an optional comment number, partly in fields inherited from
 * AdRequest. performRequest copies these values into an AdCommonInterface.AdRequest builder,
 * skipping null or empty inputs. It then hands the builder, the scene and the callback to the
 * shared AdSocketManager instance.
 */
package com.dradenix.mjad.common.network;

import android.content.Context;

import com.dradenix.launchserver.AdCommonInterface;
import com.dradenix.mjad.base.network.AdRequest;
import com.dradenix.mjad.base.network.socket.AdSocketManager;
import com.dradenix.mjad.common.data.FeedInterval;

import java.util.List;

public class MjAdCommonRequest extends AdRequest<MjAdCommonRequestCallback> {

    /**
     * Scene id passed to the socket manager. It stays -1 unless the constructor that takes a scene
     * assigns it here.
     */
    private int requestScene = -1;
    /**
     * A value below zero means unset, and performRequest then leaves the comment number out of the
     * request.
     */
    private int commentNumber = -1;

    public MjAdCommonRequest(Context context, AdCommonInterface.AdPosition position, List<FeedInterval> feedIntervals, int requestScene, List<Long> timestamps) {
        super(context, position, feedIntervals, requestScene, timestamps);
    }


    public MjAdCommonRequest(int requestScene, Context context, AdCommonInterface.AdPosition position) {
        super(context, position);
        this.requestScene = requestScene;
    }
    public MjAdCommonRequest(int requestScene, Context context, AdCommonInterface.AdPosition position, int commentNumber) {
        this(requestScene, context, position);
        this.commentNumber = commentNumber;
    }

    public MjAdCommonRequest(List<AdCommonInterface.AdPosition> positions, int requestScene, Context context, AdCommonInterface.AdPosition position) {
        this(requestScene, context, position);
        this.positions = positions;
    }

    public MjAdCommonRequest(int offset, int requestScene, Context context, AdCommonInterface.AdPosition position) {
        super(context, position);
        this.offset = offset;
        this.requestScene = requestScene;
    }

    public void requestAd(MjAdCommonRequestCallback callback) {
        super.request(callback);
    }

    @Override
    protected void performRequest(MjAdCommonRequestCallback callback) {

        AdCommonInterface.AdRequest.Builder builder = AdCommonInterface.AdRequest.newBuilder();
        builder.setType(AdCommonInterface.AdType.OTHERS_TYPE);
        // A non-empty positions list wins over the single position. The single position is added
        // only when the list is null or empty, so the two are never combined.
        if (positions != null && !positions.isEmpty()) {
            builder.addAllPosition(positions);
        } else if (position != null) {
            builder.addPosition(position);
        }

        if (feedIntervals != null && !feedIntervals.isEmpty()) {
            for (FeedInterval feedInterval : feedIntervals) {
                AdCommonInterface.FeedInterval.Builder feedinterval = AdCommonInterface.FeedInterval.newBuilder();
                feedinterval.setAdvertId(feedInterval.advertId);
                feedinterval.setFeedSelfCount(feedInterval.feedSelfCount);
                feedinterval.setFeedTab(feedInterval.feedTab);
                builder.addFeedInterval(feedinterval);
            }

        }
        // Set on every call, whatever offset holds, unlike the optional fields around it.
        builder.setFeedTab(offset);
        if (timestamps != null && timestamps.size() > 0) {
            // The timestamps list is sent in the advert-id field, unchanged and in list order.
            builder.addAllAdvertIds(timestamps);
        }

        // only sent when a comment number was set
        if (commentNumber > -1) {
            builder.setCommentNumber(commentNumber);
        }

        // The scene is passed alongside the builder rather than inside it.
        AdSocketManager.getInstance().requestAd(requestScene, builder, callback);
    }
}
