/*
 * Builds the encrypted JSON POST for one page of a video's comments, parsed into
 * VideoCommentResult.
 */
package com.dradenix.http.videotab;

import com.dradenix.http.videotab.entity.VideoCommentResult;
import com.dradenix.requestcore.encrypt.DefaultEncryptParamImpl;
import com.dradenix.requestcore.method.MJMethod;
import com.dradenix.requestcore.method.POST_JSON;

/**
 * 视频评论列表
 */
public class VideoCommentRequest extends BaseVideoTabRequest<VideoCommentResult> {
	public VideoCommentRequest(long videoId, int pagePast, int pageLength, String pageCursor) {
		super("video/video_comment/json/video_comment_list");
		addParam("video_id", videoId);
		// page_past is sent as the caller gives it. This differs from the video list requests,
		// which derive it from whether pageCursor is empty.
		addParam("page_past", pagePast);
		addParam("page_length", pageLength);
		addParam("page_cursor", pageCursor);
	}

	@Override
	protected MJMethod createMethod() {
		return new POST_JSON(new DefaultEncryptParamImpl());
	}
}
