/*
 * Callbacks for the end of a share attempt; each one reports which channel it concerns.
 */
package com.dradenix.share.listener;

import com.dradenix.share.entity.ShareChannelType;

public interface ShareListener {
    void onSuccess(ShareChannelType shareChannelType);

    void onError(ShareChannelType shareChannelType);

    void onCancel(ShareChannelType shareChannelType);
}
