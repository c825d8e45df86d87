/*
 * Requests the scene list, sending the caller's VIP flag as 1 or 0, parsed into SceneList.
 */
package com.dradenix.http.scenestore;

import com.dradenix.requestcore.MJToEntityRequest;

public class SceneListRequest extends MJToEntityRequest<SceneList> {

	public SceneListRequest(boolean isVip) {
		super("https://wbs.api.dradenix.com/json/wbground/list");
		addKeyValue("isVip", isVip ? 1 : 0);
	}
}
