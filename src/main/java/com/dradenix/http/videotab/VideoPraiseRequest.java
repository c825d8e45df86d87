/*
 * Builds the encrypted JSON POST that praises a video by its id. The parsed VideoPraiseResult adds
 * a praise_num count to the base response.
 */
package com.dradenix.http.videotab;

import com.dradenix.http.videotab.entity.VideoPraiseResult;
import com.dradenix.requestcore.encrypt.DefaultEncryptParamImpl;
import com.dradenix.requestcore.method.MJMethod;
import com.dradenix.requestcore.method.POST_JSON;

/**
 * 点赞
 */
public class VideoPraiseRequest extends BaseVideoTabRequest<VideoPraiseResult> {
	public VideoPraiseRequest(long vid) {
		super("video/vd/json/video_praise");
		addParam("video_id", vid);
	}

	@Override
	protected MJMethod createMethod() {
		return new POST_JSON(new DefaultEncryptParamImpl());
	}
}
