/*
 * Requests the skin-kind XML from the CDN; the static path, including its query parameters from
 * SkinHttpUtil, is built once at class initialization.
 */
package com.dradenix.http.cdn;

import com.dradenix.http.skinstore.data.SkinHttpUtil;

public class GetSkinKindRequest extends CdnBaseRequest {

    private static String skinKindPath = "data/xml/skin/skinstore/skinKind.xml?" + SkinHttpUtil.getUrlParams();

    public GetSkinKindRequest() {
        super(skinKindPath);
    }
}
