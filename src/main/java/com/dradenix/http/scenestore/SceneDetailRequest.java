/*
 * Builds the request for one scene theme's detail, parsed into SceneDetail.
 */
package com.dradenix.http.scenestore;

import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.requestcore.MJToEntityRequest;

public class SceneDetailRequest extends MJToEntityRequest<SceneDetail> {

	public SceneDetailRequest(String themeId) {
		super("https://wbs.api.dradenix.com/json/wbground/detail");
		// The VIP state is read from local preferences when the request is built and sent as 1 or
		// 0.
		addKeyValue("isvip", new ProcessPrefer().isVip()?1:0);
		addKeyValue("themeId", themeId);
	}
	public SceneDetailRequest( String themeId, int backGroundId) {
		// Delegating first means isvip and themeId are added before backGroundId.
		this(themeId);
		addKeyValue("backGroundId", backGroundId);
	}

}
