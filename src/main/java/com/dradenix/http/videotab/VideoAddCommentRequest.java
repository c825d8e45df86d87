/*
 * Builds the encrypted JSON POST that adds a comment to a video, along with a city id and city
 * name. The reply is parsed into VideoAddCommentResult.
 */
package com.dradenix.http.videotab;

import com.dradenix.http.videotab.entity.VideoAddCommentResult;
import com.dradenix.requestcore.encrypt.DefaultEncryptParamImpl;
import com.dradenix.requestcore.method.MJMethod;
import com.dradenix.requestcore.method.POST_JSON;

/**
 * 视频添加评论
 */
public class VideoAddCommentRequest extends BaseVideoTabRequest<VideoAddCommentResult> {
	public VideoAddCommentRequest(long videoId, long commentId, long replyId, String comment, long cityId, String cityName) {
		super("video/video_comment/json/add_video_comment");
		addParam("video_id", videoId);
		// comment_id and reply_id are sent only when positive. With commentId 0 and replyId 0, the
		// body carries just video_id, comment, city_id and city_name.
		if (commentId > 0) addParam("comment_id", commentId);
		if (replyId > 0) addParam("reply_id", replyId);
		addParam("comment", comment);
		addParam("city_id", cityId);
		addParam("city_name", cityName);
	}

	@Override
	protected MJMethod createMethod() {
		return new POST_JSON(new DefaultEncryptParamImpl());
	}
}
