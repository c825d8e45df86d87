/*
 * Passes the position list, scene, context and single position unchanged to MjAdCommonRequest,
 * which makes the choice between them.
 */
package com.dradenix.mjad.common.network;

import android.content.Context;

import com.dradenix.launchserver.AdCommonInterface;

import java.util.List;

/**
 * The ads of several positions in one request; without positions, that of the one position.
 */
public class AdMultiRequest extends MjAdCommonRequest {

    public AdMultiRequest(List<AdCommonInterface.AdPosition> positions, int requestScene, Context context, AdCommonInterface.AdPosition position) {
        super(positions, requestScene, context, position);
    }
}
