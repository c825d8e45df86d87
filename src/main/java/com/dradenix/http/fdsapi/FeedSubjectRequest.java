/*
 * Fetches subject details from feedstream/subject/detail with a fixed type of 1 and is_webp taken
 * from DeviceTool.isAvailable().
 */
package com.dradenix.http.fdsapi;

import com.dradenix.http.fdsapi.entity.FeedSubjectDetail;
import com.dradenix.tool.DeviceTool;

public class FeedSubjectRequest extends FdsApiBaseRequest<FeedSubjectDetail> {
    public FeedSubjectRequest(long subjectId) {
        super("feedstream/subject/detail");
        addKeyValue("subject_id", subjectId);
        addKeyValue("type", 1);
        //1-加载webp, 0-不加载webp
        addKeyValue("is_webp", DeviceTool.isAvailable() ? 1 : 0);
    }
}
