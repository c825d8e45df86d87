/*
 * Builds the encrypted JSON POST for a single video's detail by video_id. The response is typed
 * only as MJBaseRespRc, so fields beyond the base are not mapped by this class.
 */
package com.dradenix.http.videotab;

import com.dradenix.requestcore.encrypt.DefaultEncryptParamImpl;
import com.dradenix.requestcore.entity.MJBaseRespRc;
import com.dradenix.requestcore.method.MJMethod;
import com.dradenix.requestcore.method.POST_JSON;

public class VideoDetailRequest extends BaseVideoTabRequest<MJBaseRespRc> {
	public VideoDetailRequest(long videoId) {
		super("video/vd/json/video_detail");
		addParam("video_id", videoId);
	}

	@Override
	protected MJMethod createMethod() {
		return new POST_JSON(new DefaultEncryptParamImpl());
	}
}
