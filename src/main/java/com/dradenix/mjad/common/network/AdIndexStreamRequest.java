/*
 * The position is always POS_INDEX_ARTICLE_RECOMMENDATION; only the scene comes from the caller.
 */
package com.dradenix.mjad.common.network;

import android.content.Context;

import com.dradenix.launchserver.AdCommonInterface;

/**
 * The ads placed in an index page's article list; the scene is the index type.
 */
public class AdIndexStreamRequest extends MjAdCommonRequest {

    public AdIndexStreamRequest(Context context, int requestScene) {
        super(requestScene, context, AdCommonInterface.AdPosition.POS_INDEX_ARTICLE_RECOMMENDATION);
    }
}
