/*
 * Builds the paged request for the main video list. It sends the same parameters as
 * CompetVideoListRequest to a different endpoint and parses the reply into VideoListResult.
 */
package com.dradenix.http.videotab;

import android.text.TextUtils;

import com.dradenix.http.videotab.entity.VideoListResult;
import com.dradenix.requestcore.encrypt.DefaultEncryptParamImpl;
import com.dradenix.requestcore.method.MJMethod;
import com.dradenix.requestcore.method.POST_JSON;

/**
 * 视频列表
 */
public class VideoListRequest extends BaseVideoTabRequest<VideoListResult> {
	/**
	 * @param pageLength 请求列表长度
	 * @param pageCursor 基于时间的游标。第一页为空
	 */
	public VideoListRequest(int pageLength, String pageCursor) {
		super("video/vd/json/video_list");
		// A null or empty cursor marks the first page with page_past 0, and any other cursor sends
		// 1.
		addParam("page_past", TextUtils.isEmpty(pageCursor) ? 0 : 1);
		addParam("page_length", pageLength);
		addParam("page_cursor", pageCursor);
	}

	@Override
	protected MJMethod createMethod() {
		return new POST_JSON(new DefaultEncryptParamImpl());
	}
}
