/*
 * Requests one page of the world picture flow; note that the constructor takes pageSize before
 * pageNumber.
 */
package com.dradenix.http.snsforum;

import com.dradenix.http.snsforum.entity.WaterFallPictureResult;
import com.dradenix.tool.DeviceTool;

public class WorldNowNewRequest extends BaseNewLiveRequest<WaterFallPictureResult> {
	public WorldNowNewRequest(int pageSize, int pageNumber) {
		super("/forum/picture/json/world_flow_new");
		addKeyValue("page_no", pageNumber);
		addKeyValue("page_size", pageSize);
		// label_id is always sent as 0; is_webp and is_wifi are 1 or 0 from DeviceTool checks made
		// once, when the request is built.
		addKeyValue("label_id", 0);
		addKeyValue("is_webp", DeviceTool.isAvailable() ? 1 : 0);
		addKeyValue("is_wifi", DeviceTool.isWifiNetwork() ? 1 : 0);
	}

}
