/*
 * Fetches topic images from get_image using only the caller's map; the reply is parsed as
 * ImageList.
 */
package com.dradenix.http.mqn;

import com.dradenix.http.mqn.entity.ImageList;

import java.util.HashMap;

public class GetImageListRequest extends ForumBaseRequest<ImageList> {
    public GetImageListRequest(HashMap<String, String> paramsMap) {
        super("topicimage/json/get_image", paramsMap);
    }
}
