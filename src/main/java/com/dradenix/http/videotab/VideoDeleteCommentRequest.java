/*
 * Builds the encrypted JSON POST that deletes a user's comment or one of its replies. The reply is
 * read only as MJBaseRespRc.
 */
package com.dradenix.http.videotab;

import com.dradenix.requestcore.encrypt.DefaultEncryptParamImpl;
import com.dradenix.requestcore.entity.MJBaseRespRc;
import com.dradenix.requestcore.method.MJMethod;
import com.dradenix.requestcore.method.POST_JSON;

/**
 * 用户删除自己的评论
 */
public class VideoDeleteCommentRequest extends BaseVideoTabRequest<MJBaseRespRc> {

	public VideoDeleteCommentRequest(long videoId, long commentId, long replyId) {
		super("video/video_comment/json/del_video_comment");
		addParam("video_id", videoId);
		addParam("comment_id", commentId);
		// comment_id is always sent, but reply_id only when positive. audit_type is a fixed 2 on
		// every delete.
		if (replyId > 0) addParam("reply_id", replyId);
		addParam("audit_type", 2);
	}

	@Override
	protected MJMethod createMethod() {
		return new POST_JSON(new DefaultEncryptParamImpl());
	}
}
