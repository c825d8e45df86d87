/*
 * Asks the ad server for the suit-clothes avatar ad. It sets the BGAVATAR type and the
 * POS_ASSIST_REPLACE position on the inherited builder, then sends it through the shared socket
 * manager to the given callback.
 */
package com.dradenix.mjad.avatar.network;

import android.content.Context;

import com.dradenix.launchserver.AdCommonInterface;
import com.dradenix.mjad.base.network.AdRequest;
import com.dradenix.mjad.base.network.socket.AdSocketManager;

/**
 * 获取装扮广告
 */
public class AdAvatarSuitRequest extends AdRequest<AdAvatarSuitRequestCallback> {
	public AdAvatarSuitRequest(Context context) {
		super(context);
	}

	@Override protected void performRequest(AdAvatarSuitRequestCallback cb) {
		builder.setType(AdCommonInterface.AdType.BGAVATAR);
		builder.addPosition(AdCommonInterface.AdPosition.POS_ASSIST_REPLACE);
		// The type and position must be set on the builder before this call, since the socket
		// manager sends the builder as it stands.
		AdSocketManager.getInstance().requestAdDefault(builder, cb);
	}
}
