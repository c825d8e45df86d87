/*
 * Builds a paged request for the competitor video list. It posts encrypted JSON through
 * DefaultEncryptParamImpl and parses the reply into VideoListResult.
 */
package com.dradenix.http.videotab;

import android.text.TextUtils;

import com.dradenix.http.videotab.entity.VideoListResult;
import com.dradenix.requestcore.encrypt.DefaultEncryptParamImpl;
import com.dradenix.requestcore.method.MJMethod;
import com.dradenix.requestcore.method.POST_JSON;

// 竞品列表
public class CompetVideoListRequest extends BaseVideoTabRequest<VideoListResult> {
	/**
	 * @param pageLength 请求列表长度
	 * @param pageCursor 基于时间的游标。第一页为空
	 */
	public CompetVideoListRequest(int pageLength, String pageCursor) {
		super("video/vd/json/competitive_video_list_v1");
		// page_past is derived from the cursor, so the caller never passes it: a null or empty
		// cursor gives 0, and any other cursor gives 1.
		addParam("page_past", TextUtils.isEmpty(pageCursor) ? 0 : 1);
		addParam("page_length", pageLength);
		addParam("page_cursor", pageCursor);
	}

	@Override
	protected MJMethod createMethod() {
		return new POST_JSON(new DefaultEncryptParamImpl());
	}
}
