/*
 * Wraps a single OnePicture under the base result-code response.
 */
package com.dradenix.http.ugc.bean;

import com.dradenix.requestcore.entity.MJBaseRespRc;

public class LoadPictureResp extends MJBaseRespRc {
	public OnePicture picture;
}
