/*
 * Builds the encrypted JSON POST that praises one comment, identified by both video_id and
 * comment_id. The reply is read only as the base MJBaseRespRc, so no updated praise count is
 * mapped from it.
 */
package com.dradenix.http.videotab;

import com.dradenix.requestcore.encrypt.DefaultEncryptParamImpl;
import com.dradenix.requestcore.entity.MJBaseRespRc;
import com.dradenix.requestcore.method.MJMethod;
import com.dradenix.requestcore.method.POST_JSON;

/**
 * 评论点赞
 */
public class VideoCommentPraiseRequest extends BaseVideoTabRequest<MJBaseRespRc> {
	public VideoCommentPraiseRequest(long videoId, long commentId) {
		super("video/video_comment/json/comment_praise");
		addParam("video_id", videoId);
		addParam("comment_id", commentId);
	}

	@Override
	protected MJMethod createMethod() {
		return new POST_JSON(new DefaultEncryptParamImpl());
	}
}
