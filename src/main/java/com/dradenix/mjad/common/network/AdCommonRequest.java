/*
 * All four arguments pass unchanged to MjAdCommonRequest, which does the requesting; this class
 * adds only the constructor.
 */
package com.dradenix.mjad.common.network;

import android.content.Context;

import com.dradenix.launchserver.AdCommonInterface;

/**
 * The ad of one position, for a scene (city or page) and, with a comment number above -1, for a
 * comment list.
 */
public class AdCommonRequest extends MjAdCommonRequest {

    public AdCommonRequest(int requestScene, Context context, AdCommonInterface.AdPosition position, int commentNumber) {
        super(requestScene, context, position, commentNumber);
    }
}
